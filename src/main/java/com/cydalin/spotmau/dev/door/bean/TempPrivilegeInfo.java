/*
 * One temporary privilege for an invited visitor: lock_privil_id, name, avatar, phone and the
 * invitee's user_id, which is a boxed Integer and may be null. toString quotes user_id the same
 * way as the strings.
 */
package com.cydalin.spotmau.dev.door.bean;

public class TempPrivilegeInfo {
    /**
     * 临时权限id
     */
    public int lock_privil_id;

    /**
     * 访客名称
     */
    public String nick_name;

    /**
     * 访客头像
     */
    public String avatar;
    /**
     * 受邀请人uid
     */
    public Integer user_id;

    /**
     * 手机号
     */
    public String phone;

    @Override
    public String toString() {
        return "DlockPrivilegeTemp{" +
                "lock_privil_id=" + lock_privil_id +
                ", nick_name='" + nick_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", user_id='" + user_id + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
