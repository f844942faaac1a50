package com.cydalin.spotmau.coredev.gpb.bean;

/**
 * The account the GPB link logs in with, and the ids the server gave it. Either the password or
 * the auto-login password is sent; the plain password is dropped once an auto-login password is
 * known.
 */
public class UserInfo {
    private final String userName;
    private String passWord;
    private String autologPwd;
    private final int expiredTime;
    private String userId;
    private String fullId;

    public UserInfo(String userName, String passWord, String autologPwd, int expiredTime) {
        this.userName = userName;
        this.passWord = passWord;
        this.autologPwd = autologPwd;
        this.expiredTime = expiredTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getAutologPwd() {
        return autologPwd;
    }

    public void setAutologPwd(String autologPwd) {
        this.autologPwd = autologPwd;
    }

    public int getExpiredTime() {
        return expiredTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullId() {
        return fullId;
    }

    public void setFullId(String fullId) {
        this.fullId = fullId;
    }

    @Override
    public String toString() {
        return "UserInfo{userName=" + userName + ", userId=" + userId + ", fullId=" + fullId + '}';
    }
}
