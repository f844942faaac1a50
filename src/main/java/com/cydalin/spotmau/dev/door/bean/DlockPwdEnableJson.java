/*
 * Gson model for turning a password on or off: the SerializedName annotations map enable to "enb"
 * and encrypt_pwd to "ep" in JSON.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.google.gson.annotations.SerializedName;

/**
 *  开启和关闭密码--请求密码
 */
public class DlockPwdEnableJson {
    @SerializedName(value = "enb")
    public boolean enable;

    @SerializedName(value = "ep")
    public String encrypt_pwd;

    public DlockPwdEnableJson(boolean enable) {
        this.enable = enable;
    }
}
