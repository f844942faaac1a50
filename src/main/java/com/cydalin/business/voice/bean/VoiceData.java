package com.cydalin.business.voice.bean;

/**
 * One voice clip of a device, as the v5 voice endpoints list it. time is the length in seconds;
 * status 0 marks a clip not yet synced to the device; url is the clip's address or, for a clip
 * recorded on the phone, its local path.
 */
public class VoiceData {
    private Long id;
    private String name;
    private String url;
    private String format;
    private int time;
    private int status;
    private String ctime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
