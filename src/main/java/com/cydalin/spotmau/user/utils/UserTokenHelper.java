/*
 * Instance wrapper around TokenUtils. Each method forwards to the static method of the same name
 * and keeps no state of its own, so all instances see the same stored values.
 */
package com.cydalin.spotmau.user.utils;

import com.cydalin.spotmau.user.bean.UserInfo;

/**
 * UserTokenHelper
 */
public class UserTokenHelper {


    public void saveUserToken(String token) {
        TokenUtils.saveUserToken(token);
    }

    public String getUserToken() {
        return TokenUtils.getUserToken();
    }

    public void saveCaptchaToken(String token) {
        TokenUtils.saveCaptchaToken(token);
    }

    public String getCaptchaToken() {
        return TokenUtils.getCaptchaToken();
    }

    public void saveLoginPassword(String password) {
        TokenUtils.saveLoginPassword(password);
    }

    public int getUserId() {

        return TokenUtils.getUserId();
    }

    /**
     * 获取当前登录用户
     *
     * @return
     */
    public UserInfo getCurrentUser() {
        return TokenUtils.getCurrentUser();
    }
}
