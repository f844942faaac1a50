package com.cydalin.spotmau.dev.log;

/**
 * One entry of a device's log as /device/get_device_log_by_user/ returns it. Entries sort by
 * their time, oldest first.
 */
public class DeviceLogEntry implements Comparable<DeviceLogEntry> {
    private String device_id;
    private String action;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String ctime;
    private LogData data;

    /**
     * The values a sensor reported with the entry (temperature and humidity as text).
     */
    public static class LogData {
        public String temp;
        public String humi;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getAction() {
        return action;
    }

    public String getCtime() {
        return ctime;
    }

    public LogData getData() {
        return data;
    }

    @Override
    public int compareTo(DeviceLogEntry o) {
        String a = ctime == null ? "" : ctime;
        String b = o.ctime == null ? "" : o.ctime;
        return a.compareTo(b);
    }

    @Override
    public String toString() {
        return "DeviceLogEntry{" + device_id + ", " + action + ", " + ctime + '}';
    }
}
