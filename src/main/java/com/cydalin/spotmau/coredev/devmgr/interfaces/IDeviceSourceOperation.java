/*
 * Declares callback interfaces for the addition, removal or update of a single device. It also
 * covers whole-list changes, where the listener receives the list before and after the change
 * together with a ListChangeType of Add, Remove, Replace or Move. No behavior lives here;
 * implementers decide when each callback fires.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

public interface IDeviceSourceOperation {

    /**
     * 设备添加回调接口
     */
    interface DeviceAddListener {

        void onDeviceAdded(DeviceBase adding);
    }

    /**
     * 设备移除回调接口
     */
    interface DeviceRemoveListener {

        void onDeviceRemoved(DeviceBase removing);
    }

    /**
     * 设备更新回调接口
     */
    interface DeviceUpdateListener {

        void onDeviceUpdated(DeviceBase update);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 设备列表操作声明
    ///////////////////////////////////////////////////////////////////////////


    enum ListChangeType {
        Add, Remove, Replace, Move
    }

    interface ListChangeListener {

        /**
         * 设备列表改变(设备添加/移除)监听器
         *
         * @param oldList    改变前列表
         * @param newList    改变后列表
         * @param changeType 改变类型
         */
        void onListChanged(List<DeviceBase> oldList, List<DeviceBase> newList, ListChangeType changeType);
    }

}
