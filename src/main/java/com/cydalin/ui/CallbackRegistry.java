/*
 * Routes listener registration and removal to the singleton that owns each kind of event.
 * Real-time state, connection change, device attribute and device-add listeners go to
 * DeviceCenter. Device-scene listeners go to GroupManager, message listeners to MessageMaster, and
 * upgrade progress listeners to DevUpgradeManager. Overload resolution on the listener's declared
 * type picks the target. Each unregister overload hands the listener to the removal method of the
 * same singleton its register used.
 */
package com.cydalin.ui;

import com.cydalin.business.devicescene.DeviceSceneManager;
import com.cydalin.business.zone.GroupManager;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.upgrade.api.ProgressListener;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;

/**
 * Holds no state of its own; every call looks up the singleton afresh, so listeners live only in
 * those managers.
 */
public class CallbackRegistry {

    /**注册实时数据通知*/
    public void register(DeviceEvents.StatusListener event){
        // Adds to DeviceCenter's real-time state listeners, which are separate from the
        // connection-change and attribute listener lists below.
        DeviceCenter.getInstance().addOnRealtimeStateListener(event);
    }

    /**注销实时数据通知*/
    public void unregister(DeviceEvents.StatusListener event){
        DeviceCenter.getInstance().removeOnRealtimeStateListener(event);
    }

    public void register(DeviceEvents.StateListener eventlistener){
        DeviceCenter.getInstance().addOnConnectionChangeListener(eventlistener);
    }

    public void unregister(DeviceEvents.StateListener eventlistener){
        DeviceCenter.getInstance().removeOnConnectionChangeListener(eventlistener);
    }

    public void register(DeviceSceneManager.DeviceListener deviceListener){
        GroupManager.getInstance().addListener(deviceListener);
    }

    public void unregister(DeviceSceneManager.DeviceListener deviceListener){
        // Removal goes through removeZoneListener, while registration above used addListener.
        GroupManager.getInstance().removeZoneListener(deviceListener);
    }

    public void register(OnMessageChangeCallback messageListener){
        // MessageMaster is reached through its Companion accessor rather than a static
        // getInstance.
        MessageMaster.Companion.getInstance().addOnMessageChangeListener(messageListener);
    }

    public void unregister(OnMessageChangeCallback messageListener){
        MessageMaster.Companion.getInstance().removeOnMessageChangeListener(messageListener);
    }

    public void register(ProgressListener progressListener){
        DevUpgradeManager.getInstance().addUpgradeListener(progressListener);
    }

    public void unregister(ProgressListener progressListener){
        DevUpgradeManager.getInstance().removeUpgradeListener(progressListener);
    }

    /**监听设备属性变化*/
    public void register(DeviceEvents.AttributeListener listener){
        DeviceCenter.getInstance().addOnDeviceDataListener(listener);
    }
    /**取消监听设备属性变化*/
    public void unregister(DeviceEvents.AttributeListener listener){
        DeviceCenter.getInstance().removeOnDeviceDataListener(listener);
    }

    /**监听设备添加事件*/
    public void register(IDeviceSourceOperation.DeviceAddListener listener){
        DeviceCenter.getInstance().addSourceListener(listener);
    }
    /**取消监听设备添加事件*/
    public void unregister(IDeviceSourceOperation.DeviceAddListener listener){
        DeviceCenter.getInstance().removeSourceListener(listener);
    }

}
