/*
 * Event payload with a change type, a timestamp and a list of screenshot entries, each holding a
 * URL and a time.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.coredev.coap.message.EventPayload;

/**
 * Capture info response
 */
public class CaptureInfoRes extends EventPayload {
    /**
     * 信息变更类型
     */
    public int type;
    /**
     * 时间戳
     */
    public int ctime;

    /**
     * 截图信息列表
     */
    public CapInfo[] capinfos;

    public static class CapInfo {
        public String url;
        public int time;
    }
}
