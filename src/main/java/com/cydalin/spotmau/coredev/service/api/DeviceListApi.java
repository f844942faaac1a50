/*
 * Contract for loading the device list and for refreshing a given list; both report a list of
 * DeviceBase through a callback.
 */
package com.cydalin.spotmau.coredev.service.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 设备List 查询
 */

public interface DeviceListApi {

    void getDeviceList(ResultCallback<List<DeviceBase>> callback);

    void updateDeviceList(List<DeviceBase> baseList, ResultCallback<List<DeviceBase>> callback);
}
