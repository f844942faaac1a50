package com.cydalin.spotmau.dev.ipc.bean;

/**
 * Plain field holder whose names match the device reply keys. run_status starts at 1 (normal)
 * rather than 0. The storage sizes are int bytes, so the largest value they hold is 2147483647,
 * about 2 GiB. RecVidSetting is static, so it can be created without an IpcDeviceInfo.
 */
public class IpcDeviceInfo extends IpcInfoBase {
    /**
     * Available storage(unit:byte)
     */
    public int sd_total_cap;
    /**
     * used storage
     */
    public int sd_used_cap;
    /**
     * p2p connection ID
     */
    public String p2p_id;
    /**
     * A list of reasons for playing
     */
    public int alarm_audio_type;
    /**
     * Sound: 1---100
     */
    public int volume;

    /**
     * Wi-Fi Signal Strength
     */
    public int signal;
    /**
     * WIFI Name
     */
    public String wifi_ssid;
    /**
     * Motion detect sensitivity
     */
    public int motion_detect_sens;
    /**
     * Whether to enable motion detection
     */
    public int motion_detect;
    /**
     * Whether to enable motion detection to record video
     */
    public int motion_detect_video;
    /**
     * Whether to enable motion detection capture
     */
    public int motion_detect_pic;
    /**
     * Record video and capture camera configuration information for regular
     * recording
     */
    public RecVidSetting rec_vid_setting;
    /**
     * [Applicable to Snow Lion series]Whether to enable timed screenshots 0. No 1. Yes
     */
    public int capt_vid_status;
    /**
     * Interval between intervenors, unit of seconds
     */
    public int capt_vid_time;
    /**
     * System Time
     */
    public int sys_time;
    /**
     * Lamp working status 0 off 1 on
     */
    public int light_status;
    /**
     * Lamp Work Mode 0 Red and Green Light Mix 1 Infrared Light
     */
    public int light_mode;
    /**
     * Running status (standby or running), 1: normal 2: standby
     */
    public int run_status = 1;
    /**
     * Alarm status, except for motion detection alarm and potential pet alarm
     */
    public int led_status;
    /**
     * see {@link IPCFlipType }
     */
    public int video_flip;
    /**
     * motion_detect_sens->alert_sens.
     */
    public int alert_sens;

    /**
     * regular recording settings
     */
    public static class RecVidSetting {
        /**
         * Enable video configuration 0 off 1 on
         */
        public int enable;
        /**
         * Enabled timing period
         */
        public String[] time_segs;
        /**
         * Camera Recording Type 1 Continuous Recording 2 Smart Recording
         */
        public int type;
    }

}
