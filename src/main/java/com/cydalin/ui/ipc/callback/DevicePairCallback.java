package com.cydalin.ui.ipc.callback;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

/**
 * 设备配对回调
 */

public interface DevicePairCallback {

    /**
     * 配对完毕回调
     *
     * @param leader     引导设备
     * @param subDevice  被引导设备
     */
    void onDevicePaired(DeviceBase leader, DeviceBase subDevice);

}
