/*
 * Result of a contact call: a captcha token, the contact information and a send type.
 */
package com.cydalin.spotmau.user.bean;

public class ContactResult {
    // 获取验证码token
    public String captcha_token;
    public String information;
    public String sendType;

}
