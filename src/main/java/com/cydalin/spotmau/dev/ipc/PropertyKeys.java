/*
 * Groups device property names into constant arrays by topic: version, run and light status with
 * alert sensitivity, motion detection, audio and video settings, and storage with Wi-Fi details.
 */
package com.cydalin.spotmau.dev.ipc;

public class PropertyKeys {

	public final static String[] versionKeys = new String[]{"version"};

	public final static String[] statusKeys = new String[]{"run_status", "rec_vid_setting", "led_status", "light_mode", "light_status", "alert_sens"};
	public final static String[] motionKeys = new String[]{"motion_detect_sens", "motion_detect", "motion_detect_pic", "motion_detect_video"};
	public final static String[] audioVideoKeys = new String[]{"video_flip", "volume", "alarm_audio_type"};
	public final static String[] storageKeys = new String[]{"sd_total_cap", "sd_used_cap", "wifi_ssid", "signal"};
}
