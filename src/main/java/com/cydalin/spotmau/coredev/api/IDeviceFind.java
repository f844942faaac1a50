package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.exception.BaseRuntimeException;

import java.util.List;

/**
 * 设备发现接口
 */
public interface IDeviceFind {

    /**
     * 发现设备的回调
     */
    public interface FindCallback {
        //找到一个设备
        void onDeviceFound(DeviceBase dev);

        //找到一组设备
        void onDevicesFound(List<DeviceBase> devs);

        //回调异常
        void onFindError(BaseRuntimeException ex);
    }


    /*
        发现后触发回调函数
     */
    void registerCallback(FindCallback callback);

    /*
        发现后触发回调函数
     */
    void registerCallbackSticky(FindCallback callback, boolean sticky);

    /**
     * 根据产品ID发现设备
     */
    void findByProductId(String productId);

    /**
     * Limits the search to one FindType range. stopFind() resets it to All.
     */
    void setFindType(FindType type);

    /*
    停止查找
     */
    void stopFind();

    /*
    是否正在查找
     */
    boolean isFinding();

    /*
        设置查找超时时间
     */
    void setFindTimeout(long time);

    /*
        发现设备的范围
     */
    enum FindType{
        /**
         * V1 and V4 each narrow the search, while All does not. Extending this enum widens what
         * setFindType accepts.
         */
        All, V1,  V4
    }
}
