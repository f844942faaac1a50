/*
 * Gas sensor status parsed by Gson from real-time JSON: gsas and dfs readings plus signal,
 * security and battery codes. It adds a security check on top of DeviceStatusPayload.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.spotmau.dev.payload.DeviceStatusPayload;

public class GasStatusPayload extends DeviceStatusPayload {

    public int gsas;
    public int dfs;
    public int signal;
    public int security;
    public int battery;

    /**
     * Battery and security both use the codes 1 and 2; the meaning depends on which field holds
     * the code.
     */
    public static final int BATTERY_LOW = 0x01;
    public static final int BATTERY_FULL = 0x02;
    public static final int SECURITY_OFF = 0x01;
    public static final int SECURITY_ON = 0x02;

    /**
     * Only code 2 counts as on; 1, 0 from a field missing in the JSON, or any other value reads as
     * off.
     */
    public boolean isSecurityOn() {
        return security == SECURITY_ON;
    }

    @Override
    public String toString() {
        return "GasStatusResPayload{" +
                "gsas=" + gsas +
                ", dfs=" + dfs +
                ", signal=" + signal +
                ", security=" + security +
                ", battery=" + battery +
                '}';
    }
}
