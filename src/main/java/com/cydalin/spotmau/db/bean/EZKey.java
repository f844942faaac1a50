/*
 * Holds one row of the ez_key table: a key string tied to a user id and a device id, with a Long
 * id assigned by the database.
 */
package com.cydalin.spotmau.db.bean;

/**
 * A door lock's temporary-password key of one user and device.
 */
public class EZKey {

    /**
     * Null until inserted, then set by EZKeyDao from the row id.
     */
    private Long id;
    private Integer userId;
    private String deviceId;
    private String key;

    public EZKey() {
    }

    public EZKey(Long id, Integer userId, String deviceId, String key) {
        this.id = id;
        this.userId = userId;
        this.deviceId = deviceId;
        this.key = key;
    }

    /**
     * Leaves id null so that EZKeyDao lets SQLite assign the row id on insert; the int userId is
     * boxed to Integer.
     */
    public EZKey(int userId, String deviceId, String key) {
        this(null, userId, deviceId, key);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
