/*
 * Holds a detection sensor's reply to a status query: value, signal, security and battery, all as
 * integer codes.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.common.json.JsonResult;

public class DetectStatusPayload extends JsonResult {

    /**
     * Battery and security codes reuse the values 1 and 2, so a code only has meaning next to the
     * field it came from.
     */
    public static final int BATTERY_LOW = 0x01;
    public static final int BATTERY_FULL = 0x02;
    public static final int SECURITY_OFF = 0x01;
    public static final int SECURITY_ON = 0x02;

    public int value;
    public int signal;
    public int security;  //安防状态
    public int battery; //电池电量状态

    /**
     * True only for code 2; code 1, an unset field (0) or any other value all read as off.
     */
    public boolean isSecurityOn() {
        return security == SECURITY_ON;
    }

    @Override
    public String toString() {
        return "DetectStatusResPayload [value=" + value + ", signal=" + signal + ", security=" + security + ", battery=" + battery + "]";
    }

}
