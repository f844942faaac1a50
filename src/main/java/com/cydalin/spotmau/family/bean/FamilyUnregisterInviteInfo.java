/*
 * Describes one invite sent to an unregistered person by home id, nickname, avatar and phone, and
 * is Serializable for passing whole. toString prints all four fields inside braces with no class
 * name.
 */
package com.cydalin.spotmau.family.bean;

import java.io.Serializable;

public class FamilyUnregisterInviteInfo implements Serializable {
    public int home_id;
    public String nick_name;
    public String avatar;
    public String phone;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("{");
        sb.append("home_id=").append(home_id);
        sb.append(", nicke_name='").append(nick_name).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", phone='").append(phone).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
