/*
 * Connects the bound device whenever a subclass activity resumes and disconnects it on pause,
 * taking the device from the subclass through getDevice.
 */
package com.cydalin.ui;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public abstract class DeviceBoundActivity extends BaseSpotmauActivity {

    /**
     * Static, so one value is shared by every subclass instance; it is cleared after
     * disconnecting, and a null device in onResume leaves the old value in place.
     */
    public static String deviceId;

    @Override
    protected void onResume() {
        super.onResume();
        DeviceBase device = getDevice();
        if (device != null) {
            deviceId = device.id;
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceCenter.getInstance().connectDevice(deviceId);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceCenter.getInstance().disconnectDevice(deviceId);
            deviceId = null;
        }
    }

    public abstract DeviceBase getDevice();
}
