/*
 * Mutable status-event holder, set field by field with no checks. Unset ints read 0, so an unset
 * status looks like a status of 0.
 */
package com.cydalin.spotmau.coredev.gpb.bean;

/**
 * A status event of the GPB link (type 9 login, 11 connection/kick-off) with its status code.
 */
public class PushMessage {
    private int type;
    private int status;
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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // All three fields appear, and a null userid prints as null.
        return "PushMessage{type=" + type + ", status=" + status + ", userid=" + userid + '}';
    }
}
