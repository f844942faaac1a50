/*
 * Carries a user's id, nick_name, avatar and phone as public fields, and toString prints all four,
 * quoting the three strings.
 */
package com.cydalin.spotmau.dev.door.bean;

public class BindingUserInfo {
    public Long id;
    public String nick_name;
    public String avatar;
    public String phone;

    @Override
    public String toString() {
        return "BindingUserInfo{" +
                "id=" + id +
                ", nick_name='" + nick_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
