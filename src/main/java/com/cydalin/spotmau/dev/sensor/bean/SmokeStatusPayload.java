/*
 * Smoke sensor status that Gson fills from real-time JSON: the smas reading plus signal, security
 * and battery codes, with a check for the security state.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.spotmau.dev.payload.DeviceStatusPayload;

public class SmokeStatusPayload extends DeviceStatusPayload {

    public int smas;
    public int signal;
    public int security;
    public int battery;

    /**
     * The same values 1 and 2 serve both battery and security, so a code must be read against its
     * own field.
     */
    public static final int BATTERY_FULL = 0x02;
    public static final int BATTERY_LOW = 0x01;

    public static final int SECURITY_OFF = 0x01;
    public static final int SECURITY_ON = 0x02;

    /**
     * Only 2 means on; 1, an absent field (0) or any other value reads as off.
     */
    public boolean isSecurityOn() {
        return security == SECURITY_ON;
    }

    @Override
    public String toString() {
        return "SmokeStatusResPayload{" +
                "smas=" + smas +
                ", signal=" + signal +
                ", security=" + security +
                ", battery=" + battery +
                '}';
    }
}
