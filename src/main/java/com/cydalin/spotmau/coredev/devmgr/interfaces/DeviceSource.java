/*
 * Contract for a device data source. It applies device lists per connection channel and requests
 * status over a chosen channel. It reports status changes and subscription errors through
 * StatusCallback.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 实现这个接口的类说明当前设备管理类是设备数据源.
 */
public interface DeviceSource {

    interface StatusCallback {
        void onStatusChanged(List<String> devList, boolean online);

        void onSubscribeError(List<String> devList, int errCode, boolean fin);
    }

    /**
     * 改变对应连接渠道下的设备状态.
     */
    void updateDevices(List<DeviceBase> deviceList, AdapterType type);

    /**
     * 通过指定通道订阅设备状态.
     *
     * @param type 指定的连接通道类型
     * @return 是否已发出请求.
     */
    boolean requestAdapter(AdapterType type);
}
