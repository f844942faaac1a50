/*
 * Maps a custom push message with Gson. The short JSON keys t, act, et and ct fill readable
 * fields, while id and ex keep their own names.
 */
package com.cydalin.smessage.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A custom (non-notice) push message: an action with its values (ex).
 */
public class CMessage {

    public Long id;

    @SerializedName("t")
    public String baseType;

    @SerializedName("act")
    public String action;

    @SerializedName("et")
    public String expireTime;

    @SerializedName("ct")
    public String createTime;

    /**
     * Starts as an empty map, so a message built without ex reads as empty rather than null.
     */
    public HashMap<String, Object> ex = new HashMap<>();

    public String getAction() {
        return action;
    }

    public HashMap<String, Object> getEx() {
        return ex;
    }

    @Override
    public String toString() {
        // Leaves out the type and time fields.
        return "CMessage{id=" + id + ", action='" + action + "', ex=" + ex + '}';
    }
}
