/*
 * Describes one recording by its start time, type code, length in seconds and file, with helpers
 * that format times through SimpleDateFormat and convert the type and length.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import android.text.TextUtils;

import com.cydalin.spotmau.dev.ipc.IPCFileType;

import java.text.SimpleDateFormat;

public class RecordInfo {

    /**
     * Passed to SimpleDateFormat.format as a Long, which treats it as milliseconds since the
     * epoch.
     */
    protected long startTime;//时间戳
    public int type;
    protected long length;//录像长度
    protected String file;

    /**
     * 按指定格式获取时间，格式为空时使用默认格式
     */
    public static String getTimeOnFormat(long time, String format) {
        if (TextUtils.isEmpty(format)) {
            // A null or empty format falls back to this pattern, which getTimeOnFormat(long) and
            // toString also rely on.
            format = "yyyy-MM-dd_HH-mm-ss";
        }
        // A new formatter is built on every call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(time);
    }

    public static String getTimeOnFormat(long time) {
        return getTimeOnFormat(time, null);
    }

    public String getStartTimeOnFormat(String format) {
        return getTimeOnFormat(startTime, format);
    }

    public String getStartTimeOnFormat() {
        return getStartTimeOnFormat(null);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 录像类型
     */
    public IPCFileType getFileType() {
        // Maps the raw type code through IPCFileType.valueOf.
        return IPCFileType.valueOf(type);
    }

    /**
     * 录像长度，单位：S
     */
    @Deprecated
    public long getLength() {
        return length;
    }

    /**
     * 获取录像时长 单位：毫秒
     */
    public long getDuration() {
        // Converts stored seconds to milliseconds, e.g. a length of 90 gives 90000.
        return length * 1000L;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public String toString() {
        // Prints the label "BaseRecordInfo" and formats startTime with the default pattern.
        return "BaseRecordInfo{" +
                "startTime=" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(startTime) +
                ", type=" + type +
                ", length=" + length +
                ", file=" + file +
                '}';
    }


}
