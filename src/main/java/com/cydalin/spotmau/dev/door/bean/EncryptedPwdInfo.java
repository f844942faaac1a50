/*
 * Gson maps each field to a short JSON key through @SerializedName, so a Java field can be renamed
 * without changing the JSON, while editing an annotation changes the keys that are read and
 * written.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.google.gson.annotations.SerializedName;

public class EncryptedPwdInfo {

    @SerializedName("pwid")
    public Integer pwd_id;
    @SerializedName("epw")
    public String encrypt_pwd;   // 锁端过来的加密密码
    @SerializedName("aep")
    public String admin_pwd;// 管理员密码
    @SerializedName("t")
    public Integer time;
    @SerializedName("pid")
    public Integer privil_id;
    @SerializedName("pw")
    public String user_pwd;// 用户密码
}
