/*
 * Mutable holder for one device online-state event, filled through setters with no checks. Unset
 * int fields stay 0 and strings stay null.
 */
package com.cydalin.spotmau.coredev.gpb.bean;

/**
 * A device's online state pushed by the GPB server (type 2).
 */
public class DeviceOnlineMessage {
    private int type;
    /**
     * A status of 0 cannot be told apart from one that was never set.
     */
    private int status;
    private String devId;
    private String userid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // userid is left out, so log lines built from this show only type, status and devId.
        return "DeviceOnlineMessage{type=" + type + ", status=" + status + ", devId=" + devId + '}';
    }
}
