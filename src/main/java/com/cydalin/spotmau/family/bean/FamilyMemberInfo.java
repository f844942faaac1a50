/*
 * Describes one member of a home and is Serializable so it can be handed around as a whole object.
 * isFamilyHeader checks the role string. getFamilyNameWithPhone builds a display label from the
 * name plus a masked phone, falling back to the email when there is no usable phone.
 */
package com.cydalin.spotmau.family.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class FamilyMemberInfo implements Serializable {
    /**
     * Serialized streams carry this id, and deserialization fails when the writer's and reader's
     * ids differ.
     */
    private static final long serialVersionUID = 1L;
    public int user_id;
    public String name;
    public String avatar;
    public String md5_file;
    public String role;
    public String phone;
    public String email;
    public boolean header_perm;
    public String pinyin;
    public String initial;
    //门锁数量
    public int dlockNum;
    public boolean isMsgSelect;

    public static final String ROLE_FAMILY_HEADER = "family_head";

    /**
     * Only user_id, name, role, phone and email are set here; the remaining fields keep their
     * defaults of null, false or 0.
     */
    public FamilyMemberInfo(int user_id, String name, String role, String phone, String email) {
        this.user_id = user_id;
        this.name = name;
        this.role = role;
        this.phone = phone;
        this.email = email;
    }

    public boolean isFamilyHeader() {
        // A null role returns false.
        return ROLE_FAMILY_HEADER.equalsIgnoreCase(this.role);
    }

    public String getFamilyNameWithPhone() {
        // Unlike the FamilyInfo version, a null or empty name is tolerated and simply left out.
        StringBuilder nameAndPhone = new StringBuilder("");

        if (!TextUtils.isEmpty(name)) {
            nameAndPhone.append(name);
        }

        // A phone takes priority over the email. A phone of 4 or more characters is masked, so
        // "12345678901" gives "123****8901"; phones of 4 to 7 characters come out unmasked because
        // end stays at 3.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 4) {
            int end = Math.max(3, phone.length() - 4);
            String strPhone = phone.subSequence(3, end).toString();
            StringBuilder nstInfo = new StringBuilder();
            for (int i = 0, size = strPhone.length(); i<size;i++){
                nstInfo.append("*");
            }
            String headerPhone = phone.substring(0, 3) + nstInfo.toString() + phone.substring(end);
            nameAndPhone.append(" ( ");
            nameAndPhone.append(headerPhone);
            nameAndPhone.append(" )");
        } else if (!TextUtils.isEmpty(email)) {
            nameAndPhone.append(" ( ");
            nameAndPhone.append(email);
            nameAndPhone.append(" )");
        }
        return nameAndPhone.toString();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FamilyMemberInfo{");
        sb.append("user_id=").append(user_id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", md5_file='").append(md5_file).append('\'');
        sb.append(", role='").append(role).append('\'');
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append(", header_perm=").append(header_perm);
        sb.append(", pinyin='").append(pinyin).append('\'');
        sb.append(", initial='").append(initial).append('\'');
        sb.append(", dlockNum='").append(dlockNum).append('\'');
        sb.append(", isMsgSelect='").append(isMsgSelect).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
