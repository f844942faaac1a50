/*
 * Mutable holder for one recorded error: device id, integer error code, request uri and a long
 * ctime. These match the values LogUploader.recordError takes, plus a time, and no setter
 * validates its input.
 */
package com.cydalin.spotmau.Log.model;

public class LogRecord {
    private String devId;
    private int errorCode;
    private String uri;
    private long ctime;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
