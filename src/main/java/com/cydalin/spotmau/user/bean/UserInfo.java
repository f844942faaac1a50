/*
 * Client-side user model, filled from server replies and from the local user store. Its helpers
 * pick a login name, read the auto-login password through TokenUtils and mask the phone number. id
 * is the local database key and is kept apart from the server's user_id.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.user.utils.TokenUtils;

public class UserInfo{

    public Long id;

    public String email;
    public String phone;
    public int user_id;
    public String user_token;
    public String full_id;
    public String md5_file;
    public String avatar;
    public String name;
    public boolean header_perm;
    /**
     * The local store reads and writes md5File, not md5_file, so only this field survives a save
     * and load.
     */
    public String md5File;
    /**
     * The local store encrypts this value before saving it and decrypts it on load when the row is
     * marked as encrypted.
     */
    public String password;
    // 自动登录现在的密码规则
    public String autolog_password;


    public UserInfo() {
    }

    public UserInfo(Long id) {
        this.id = id;
    }


    /**
     * Prefers phone over email: an empty phone with a set email returns the email, and null comes
     * back when both are empty.
     */
    public String getValidUserName(){
        if(!StringUtils.isEmpty(phone))
            return phone;
        if(!StringUtils.isEmpty(email))
            return email;
        return null;
    }

    /**
     * Ignores this object's autolog_password field and returns the value held by TokenUtils
     * instead.
     */
    public String getUsrAutoLogPwd(){
        return TokenUtils.getLoginPassword();
    }

    public int getUserId(){
        return user_id;
    }


    @Override
    public String toString() {
        // Leaves out password and autolog_password.
        return "User{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", user_token='" + user_token + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", md5File='" + md5File + '\'' +
                ", md5_file='" + md5_file + '\'' +
                ", header_perm='" + header_perm + '\'' +
                ", full_id='" + full_id + '\'' +
                '}';
    }

    /**
     * The middle digits become stars, so "13812345678" gives a middle of "1234" and "138****5678".
     * Returns null if phone is empty or shorter than 7.
     */
    public String getPhoneWithStar() {
        if (!StringUtils.isEmpty(phone) && phone.length() >= 7) {
            // The middle runs from index 3 up to the last four characters. With exactly 7 digits
            // it is empty, so "1234567" comes back unchanged.
            String subNum = phone.subSequence(3, phone.length() - 4).toString();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < subNum.length(); i++) {
                builder.append("*");
            }
            return phone.substring(0, 3) + builder + phone.substring(phone.length() - 4);
        }
        return null;
    }
}
