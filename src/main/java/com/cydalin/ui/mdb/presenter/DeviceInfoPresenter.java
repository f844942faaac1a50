/*
 * Read-only info presenter. The serial (the device uid), signal strength and power value are read
 * straight from the MdbDevice, and requestDeviceSn asks the device for its serial number through a
 * callback.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;

public class DeviceInfoPresenter extends BaseDevicePresenter {

    public DeviceInfoPresenter(MdbDevice device) {
        super(device);
    }

    public String getSignalSn() {
        return device.getUid();
    }

    public int getSignalStrength() {
        return device.getSignal();
    }

    public String getPowerValue() {
        return device.getPowerValue();
    }

    public void requestDeviceSn(ResultCallback<String> callback) {
        device.reqDeviceSn(callback);
    }

}
