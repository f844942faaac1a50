/*
 * Read side of the base-info screen: turns the wrapped camera into display strings and numbers,
 * returning "" or 0 when device is null instead of failing. The group name comes from the scene
 * manager's group for the device id. The serial has two sources: getSn reads getUid locally, and
 * fetchSn asks the DeviceCoreApi store and reports through a callback.
 */
package com.cydalin.ui.ipc.setting.a;

import com.cydalin.common.ResultCallback;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.ipc.setting.IpcSettingBase;

public class BaseInfoModel extends IpcSettingBase{
    public BaseInfoModel(BaseIPC device) {
        super(device);
    }

    public String getGroupName() {
        String name = "";
        if (device != null) {
            DeviceGroup currentGroup = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
            // Resolves the name of the group that currently holds the device, using the group
            // found by device id.
            name = GroupHelper.GroupPermissionHelper.getGroupName(currentGroup);
        }
        return name;
    }

    public String getDeviceName() {
        String name = "";
        if (device != null) {
            name = device.name;
        }
        return name;
    }

    public String getDeviceId() {
        String id = "";
        if (device != null) {
            id = device.id;
        }
        return id;
    }

    public String getSn() {
        String sn = "";
        if (device != null) {
            // Uses the device uid as the serial, with no network request.
            sn = device.getUid();
        }
        return sn;
    }

    public int getSignal() {
        return device != null ? device.getSignal() : 0;
    }

    public void fetchSn(ResultCallback<String> callback) {
        // With no device the callback is never invoked, so callers must not wait on it.
        if (device != null) {
            ComponentHub.getComponent(DeviceCoreApi.class).getStore().getDeviceSn(device, callback);
        }
    }
}
