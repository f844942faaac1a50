/*
 * Lets an object expose its DeviceMonitors and report online changes through StateChangeListener.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import java.util.List;

/**
 * 多监听器拥有者
 */
public interface MonitorHolder {

    interface StateChangeListener {
        void onStateChanged(MonitorHolder hodler, boolean online);
    }

    /**
     * 返回当前的监听者列表.
     */
    List<DeviceMonitor> getMonitors();


}
