/*
 * Power-saving settings holder with an enable int and two long times, marked as a DeviceMarker;
 * toString prints PowerSaving{enable=..., time=..., start_time=...}.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.coredev.hal.DeviceMarker;

public class PowerSaving implements DeviceMarker {
    public int enable;
    public long time;
    public long start_time;

    public PowerSaving() {
    }

    @Override
    public String toString() {
        return new StringBuffer("PowerSaving{")
                .append("enable=").append(enable)
                .append(", time=").append(time)
                .append(", start_time=").append(start_time)
                .append('}')
                .toString();
    }
}
