/*
 * Mutable holder for one push message, filled by setters with no validation. Unset fields read 0
 * or null.
 */
package com.cydalin.spotmau.coredev.gpb.bean;

/**
 * A push message from the GPB server (type 6) with its text body.
 */
public class PushMessageBean {
    private int type;
    private String userid;
    private long sessionId;
    /**
     * Held as a String, unlike the Object body of the device-data holder, so no cast is needed.
     */
    private String body;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
