/*
 * One row of the family_dev_log table, read and written by EFamilyDevLogDao. Boxed types let each
 * column hold NULL.
 */
package com.cydalin.spotmau.db.bean;

/**
 * A log entry of a home device kept on the phone.
 */
public class EFamilyDevLog {

    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private Integer homeId;
    private String deviceId;
    private String content;
    /**
     * Kept as text; nothing here enforces a time format.
     */
    private String ctime;

    public EFamilyDevLog() {
    }

    public EFamilyDevLog(Long id, Integer homeId, String deviceId, String content, String ctime) {
        this.id = id;
        this.homeId = homeId;
        this.deviceId = deviceId;
        this.content = content;
        this.ctime = ctime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getHomeId() {
        return homeId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
