/*
 * One recorded file as the device lists it: path, capture time in seconds since 1970, duration,
 * thumbnail URL and size.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;

/**
 * Mdb 录像文件
 */
public class MdbRecord extends RecordInfo {
    /**
     * path
     */
    public String path;
    /**
     * capture time seconds from 1970/1/1 <span style="color:red">s</span>
     */
    public long capt_time;
    /**
     * duration
     */
    public long duration = -1;
    /**
     * thumbnail url
     */
    public String thumb;
    /**
     * size
     */
    public int size = 0;

    /**
     * -1 is the field default, so it stands for a duration the reply did not supply.
     */
    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * type comes from the RecordInfo parent and is printed between path and capt_time.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MdbRecordInfo{");
        sb.append("path='").append(path).append('\'');
        sb.append(", type=").append(type);
        sb.append(", capt_time=").append(capt_time);
        sb.append(", duration=").append(duration);
        sb.append(", thumb='").append(thumb).append('\'');
        sb.append(", size=").append(size);
        sb.append('}');
        return sb.toString();
    }
}
