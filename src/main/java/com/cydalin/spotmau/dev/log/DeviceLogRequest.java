package com.cydalin.spotmau.dev.log;

/**
 * Body of /device/get_device_log_by_user/: the entries of one device and action, up to limit,
 * older ("old") or newer than time_point when it is set.
 */
public class DeviceLogRequest {
    private String user_token;
    private String device_id;
    private String action;
    private String time_point;
    private String compare;
    private int limit;

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTime_point(String time_point) {
        this.time_point = time_point;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
