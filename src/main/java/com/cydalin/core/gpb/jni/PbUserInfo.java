/*
 * Plain field holder for user details; its nativeInit is package-visible and it has no static
 * block, so another class must call it.
 */
package com.cydalin.core.gpb.jni;

@Deprecated
public class PbUserInfo {
    public String user_id;
    public String name;
    public String avatar;
    public String user_token;
    public String autolog_password;
    public String email;
    public String phone;
    public String md5_file;

    static native int nativeInit();
}
