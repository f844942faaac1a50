/*
 * Wraps one BaseIPC camera for the settings screens and answers status and permission questions
 * about it. It does this by delegating to the device itself, FamilyManager, the scene manager from
 * ComponentLocator, and GroupHelper. Subclasses read the protected device field directly. The
 * register and unregister calls that BaseInfoPresenter makes on a model come from
 * CallbackRegistry.
 */
package com.cydalin.ui.ipc.setting;

import android.text.TextUtils;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.CallbackRegistry;
import com.cydalin.ui.group.GroupHelper;

public class IpcSettingBase extends CallbackRegistry {
    protected BaseIPC device;

    public IpcSettingBase(BaseIPC device) {
        this.device = device;
    }

    public BaseIPC getDevice() {
        return device;
    }

    /**
     * 获取设备连接状态
     * @return true 已连接，否则未连接
     */
    public boolean isConnected() {
        // Returns false when no device was given; the other queries in this class dereference
        // device and so need it to be non-null.
        return device != null && device.isRemoteConnected();
    }

    public boolean isBusy() {
        return device.isLive();
    }

    public boolean isOffline() {
        // A volume of zero or below counts as offline.
        return device.getVolume()<=0;
    }


    public boolean isFamilyAdmin() {
        return FamilyManager.isFamilyHead();
    }

    public boolean isRegistered() {
        // Finds the group that holds this device id, then asks the scene manager whether that
        // group passes isZoneManager, so the answer depends on the group rather than the device
        // alone.
        DeviceGroup currentGroup = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
        return ComponentLocator.getDeviceSceneManager().isZoneManager(currentGroup);
    }

    /**
     * 判断该摄像机是否在分组内
     */
    public boolean isInGroup(){
        return GroupHelper.GroupPermissionHelper.isGroupMember(device);
    }

    public void reportEvent(String category, String action, String label, int value, String extra) {
        UsageLogger.uploadBehaviorEvent(category, action, label, value, extra);
    }

    /**
     * 设备实时状态
     *
     * @return true-为空，否则不为空
     */
    public boolean isRealTimeStatusEmpty() {
        return TextUtils.isEmpty(device.getRealTimeStatus());
    }

}
