/*
 * Holds a single captcha token string read from a response.
 */
package com.cydalin.spotmau.user.bean;

public class CaptchaToken {

    // 获取验证码token
    public String captcha_token;
}
