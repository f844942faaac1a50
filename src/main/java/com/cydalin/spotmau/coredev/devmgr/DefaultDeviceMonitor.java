/*
 * A DeviceMonitor for devices that need neither heartbeats nor status queries. Every DeviceSource,
 * Heartbeatable and Querying method here does nothing, so only the base class's readiness checks
 * and status merging take effect.
 */
package com.cydalin.spotmau.coredev.devmgr;

import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 设备即不需要心跳也不需要查询的.
 */
public class DefaultDeviceMonitor extends DeviceMonitor {
    public DefaultDeviceMonitor(DeviceEvents query, DeviceBase device) {
        super(query, device);
    }

    @Override
    public void updateDevices(List<DeviceBase> deviceList, AdapterType type) {

    }

    @Override
    public boolean requestAdapter(AdapterType type) {
        // Reports that no subscription request was sent on any channel.
        return false;
    }

    @Override
    public void sendHeartbeat() {

    }

    @Override
    public void cancelQuery() {

    }
}
