/*
 * Serializable snapshot of a user's basic profile: user_id, name, email, phone, avatar and
 * md5_file. Its toString quotes each string field, so a null field prints as 'null'.
 */
package com.cydalin.spotmau.user.bean;

import java.io.Serializable;

public class UserBaseInfo implements Serializable {
    public int user_id;
    public String name;
    public String email;
    public String phone;
    // 头像
    public String avatar;
    public String md5_file;

    @Override
    public String toString() {
        return "UserBaseInfo{" +
                "user_id=" + user_id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", md5_file='" + md5_file + '\'' +
                '}';
    }
}
