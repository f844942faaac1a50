/*
 * Plain holder of one temp_pwd row, which TempPwdDao fills from a cursor through the five-argument
 * constructor and reads back through the getters when binding statements. Every field is boxed, so
 * null stands for a NULL column, and a null id means the row has not been inserted yet.
 */
package com.cydalin.spotmau.db.bean;

/**
 * A temporary door lock password (slot i, encrypted pwd) of one user and device.
 */
public class TempPwd {

    /**
     * TempPwdDao writes the generated row id here after an insert.
     */
    private Long id;
    private Integer i;
    private String pwd;
    private Integer userId;
    private String deviceId;

    public TempPwd() {
    }

    public TempPwd(Long id, Integer i, String pwd, Integer userId, String deviceId) {
        this.id = id;
        this.i = i;
        this.pwd = pwd;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getI() {
        return i;
    }

    public void setI(Integer i) {
        this.i = i;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
