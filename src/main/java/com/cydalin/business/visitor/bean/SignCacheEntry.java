package com.cydalin.business.visitor.bean;

/**
 * A signed url of a cloud file, kept by VisitorCloudManager with the time it was received. The
 * server gives no lifetime with it, so an entry counts as expired after EXPIRES_MS and the url
 * is asked for again.
 */
public class SignCacheEntry {
    public static final long EXPIRES_MS = 10 * 60 * 1000L;

    private String path;
    private String url;
    private long createTime;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isExpires() {
        long age = System.currentTimeMillis() - createTime;
        return age < 0 || age >= EXPIRES_MS;
    }
}
