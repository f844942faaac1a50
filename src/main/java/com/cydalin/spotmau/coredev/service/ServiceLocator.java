/*
 * Hands out the device services: the DeviceApi and the main-thread Handler are built on first
 * request and kept in static fields, while the device list API, device finder and connector are
 * new instances on every call.
 */
package com.cydalin.spotmau.coredev.service;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.spotmau.coredev.api.DeviceConnector;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.devmgr.DeviceApHelper;
import com.cydalin.spotmau.coredev.devmgr.DeviceFinder;
import com.cydalin.spotmau.coredev.service.api.DeviceApi;
import com.cydalin.spotmau.coredev.service.api.DeviceListApi;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devicehttp.DeviceServiceImpl;

/**
 * 简单的服务定位器， 用于获取设备进行链接、查询的Service
 */
public class ServiceLocator {

    /**
     * Bound to the main Looper, so anything posted to it runs on the UI thread.
     */
    private static Handler mainHandler;

    public static DeviceApi getDeviceApi() {
        if (deviceApi == null) {
            deviceApi = new DeviceServiceImpl();
        }
        return deviceApi;
    }

    public static DeviceListApi getDeviceListApi() {
        return new DeviceHttpService();
    }

    public static IDeviceFind getDeviceFinder() {
        return new DeviceFinder();
    }

    /**
     * Cache behind getDeviceApi, shared by every caller after the first call.
     */
    private static DeviceServiceImpl deviceApi;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static DeviceConnector getDeviceManager() {
        return new DeviceApHelper();
    }

}
