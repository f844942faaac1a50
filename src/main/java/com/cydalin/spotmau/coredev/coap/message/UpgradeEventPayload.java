/*
 * Event body that extends EventPayload with old and new version strings and an end time in
 * seconds.
 */
package com.cydalin.spotmau.coredev.coap.message;

public class UpgradeEventPayload extends EventPayload {

    public final static String TAG = "ai";

    /**
     * 旧版本号
     */
    public String old_ver;
    /**
     * 新版本号
     */
    public String new_ver;
    /**
     * UNIX 时间戳。表示升级结束的时间，单位：s
     */
    public int ctime;
}
