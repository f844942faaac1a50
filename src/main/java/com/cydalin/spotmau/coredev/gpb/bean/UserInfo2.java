/*
 * Holds a user's profile and session credentials, built from JSON by fromJson.
 */
package com.cydalin.spotmau.coredev.gpb.bean;

import android.text.TextUtils;

import com.cydalin.common.util.JsonUtils;

public class UserInfo2 {
    public int user_id;
    public String name;
    public String email;
    public String phone;
    public String avatar;
    public String md5_file;
    public boolean header_perm;
    public String full_id;

    public String user_token;
    public String autolog_password;


    /**
     * Returns null for null or empty input without calling the parser; otherwise delegates to
     * JsonUtils.fromJson.
     */
    public static UserInfo2 fromJson(String json) {
        if (TextUtils.isEmpty(json))
            return null;

        return JsonUtils.fromJson(json, UserInfo2.class);
    }

    @Override
    public String toString() {
        // Leaves out user_token and autolog_password, so printing the object does not show them.
        return "UserInfo{" +
                "user_id=" + user_id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", md5_file='" + md5_file + '\'' +
                ", header_perm=" + header_perm +
                ", full_id='" + full_id + '\'' +
                '}';
    }

}
