/*
 * Plain mutable holder for one device-data event. Setters store values as given with no checks,
 * and unset fields keep Java defaults: 0 for type and sessionId, null for deviceId and body.
 */
package com.cydalin.spotmau.coredev.gpb.bean;

/**
 * Data a device sent through the GPB server (type 1); the body is the raw payload.
 */
public class DeviceDataMessage {
    private int type;
    private String deviceId;
    private long sessionId;
    /**
     * Typed as Object, so readers must check its type or cast it themselves.
     */
    private Object body;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
