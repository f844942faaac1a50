/*
 * Password-setting request; valid() always returns 0 and newResPayload supplies a
 * LockAddUserResPayload.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 密码设置请求
 **/
public class LockPwdSetReq extends com.cydalin.common.json.JsonPayload {
    public String user_pwd_encry; // 加密后的用户密码

    public String pwd; // 密码

    public String user_pwd; // 用户设置的密码

    /**
     * Arguments come in the order pwd, user_pwd, user_pwd_encry, which differs from the field
     * declaration order.
     */
    public LockPwdSetReq(String pwd, String user_pwd, String user_pwd_encry) {
        this.pwd = pwd;
        this.user_pwd = user_pwd;
        this.user_pwd_encry = user_pwd_encry;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public com.cydalin.common.json.JsonResult newResPayload() {
        return new LockAddUserResPayload();
    }
}
