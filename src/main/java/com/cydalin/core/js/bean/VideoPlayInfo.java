package com.cydalin.core.js.bean;

/**
 * Payload of SP_APP_PLAY_IPC_VIDEO: the camera and the path of the recording to play.
 */
public class VideoPlayInfo {

    private String device_id;
    private String path;

    public String getDeviceId() {
        return device_id;
    }

    public String getPath() {
        return path;
    }
}
