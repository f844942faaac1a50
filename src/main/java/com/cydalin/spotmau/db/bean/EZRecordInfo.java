/*
 * Holds one record: a nullable Long id, the owning device's id, and the content and ctime, both
 * kept as text. Values are read and written through getters, setters or the all-field constructor.
 */
package com.cydalin.spotmau.db.bean;

/**
 * A device record kept on the phone.
 */
public class EZRecordInfo {

    /**
     * Wrapper type, so an object not yet given an id holds null rather than 0.
     */
    private Long id;
    private String deviceId;
    private String content;
    private String ctime;

    public EZRecordInfo() {
    }

    public EZRecordInfo(Long id, String deviceId, String content, String ctime) {
        this.id = id;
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
