/*
 * Same two fields as DlockPwdEnableJson but without SerializedName, so Gson would use the field
 * names as JSON keys.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 *  开启和关闭密码--请求密码
 */
public class DlockPwdEnablePayload {
    public boolean enable;
    public String encrypt_pwd;

    public DlockPwdEnablePayload(boolean enable) {
        this.enable = enable;
    }
}
