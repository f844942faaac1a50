/*
 * Gson maps the short JSON keys onto readable fields, so "pid" fills privil_id and "epw" fills
 * encrypt_pwd. Renaming a field is safe, but changing a SerializedName breaks parsing.
 */
package com.cydalin.spotmau.dev.lockprivilege.model;

import com.google.gson.annotations.SerializedName;

/**
 * lock privilege key info.
 */

public class LockPrivilegeKeyInfo {
    @SerializedName("pid")
    public Integer privil_id;           // 秘钥的权限ID
    @SerializedName("pwid")
    public Integer pwd_id;              // 秘钥对应密码ID
    @SerializedName("epw")
    public String  encrypt_pwd;         // 秘钥的加密密码
    @SerializedName("pw")
    public String  user_pwd;            // 用户密码
    @SerializedName("t")
    public Integer time;
    @SerializedName("aep")
    public String admin_pwd;            // 管理员的加密密码
}
