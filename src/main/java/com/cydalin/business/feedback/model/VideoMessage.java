package com.cydalin.business.feedback.model;

/**
 * Content of a "video" feedback message, sent as JSON: the uploaded video's url, its thumbnail
 * url, its length (as the media retriever gives it, in ms) and its size in bytes.
 */
public class VideoMessage {
    private String url;
    private String thumbnail;
    private long time;
    private long size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
