/*
 * Describes one invite a user has received to a home, with equality based only on the invite id.
 */
package com.cydalin.spotmau.family.bean;

public class FamilyUserInvite {
    public int id;
    public int home_id;
    public String image;
    public String name;
    public String family_header;
    public String ctime;
    public String status;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FamilyUserInviteInfo{");
        sb.append("id=").append(id);
        sb.append(", home_id=").append(home_id);
        sb.append(", image='").append(image).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", family_header='").append(family_header).append('\'');
        sb.append(", ctime='").append(ctime).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // 引用相同则为同一对象
        if (this == obj) {
            return true;
        }
        // 不能为空
        else if (obj == null) {
            return false;
        }
        // 类型检查
        else if (!(obj instanceof FamilyUserInvite)) {
            return false;
        }
        // 判断其类中属性是否一致
        FamilyUserInvite m = (FamilyUserInvite) obj;
        // Only id is compared, so two invites with the same id but a different status or name
        // count as equal, for example when contains or indexOf looks an invite up in a list.
        return id == m.id;
    }
}
