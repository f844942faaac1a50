/*
 * HalPlaceholder subclass holding one password string; the no-argument constructor leaves pwd
 * null.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.spotmau.coredev.hal.HalPlaceholder;

/**
 * 请求指定pwd授权的用户.
 */
public class DlockPwdRequest extends HalPlaceholder {
    /** 密码*/
    public String pwd;

    public DlockPwdRequest() {
    }

    public DlockPwdRequest(String pwd) {
        this.pwd = pwd;
    }
}
