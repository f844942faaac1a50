/*
 * Wraps one device for the upgrade presenter. It hands result callbacks to DevUpgradeManager for
 * either a fresh query or a cached read, and it answers the two permission checks that decide
 * whether an upgrade may start. register and unregister for progress and state listeners come from
 * CallbackRegistry.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import com.cydalin.common.ResultCallback;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.upgrade.bean.DevUpgradeData;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;
import com.cydalin.ui.CallbackRegistry;

public class UpgradeModel extends CallbackRegistry {

    private DeviceBase device;

    public UpgradeModel(DeviceBase device) {
        this.device = device;
    }

    /**
     * Passes the callback to DevUpgradeManager.queryUpgradeInfo for this device; the presenter
     * uses this path for fresh loads.
     */
    public void registerUpgradeListener(ResultCallback<DevUpgradeData> listener) {
        DevUpgradeManager.getInstance().queryUpgradeInfo(device.id, listener);
    }

    /**
     * Passes the callback to getCachedUpgradeInfo instead; the presenter uses this path to re-read
     * already loaded data.
     */
    public void unregisterUpgradeListener(ResultCallback<DevUpgradeData> listener) {
        DevUpgradeManager.getInstance().getCachedUpgradeInfo(device.id, listener);
    }

    /**
     * Looked up for the device's group, not for the single device: managers of that group count.
     */
    public boolean isOnline() {
        // The group can be null for an unknown device, and isZoneManager receives it unchanged.
        DeviceGroup deviceType = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
        return ComponentLocator.getDeviceSceneManager().isZoneManager(deviceType);
    }

    public DeviceBase getDevice() {
        return device;
    }

    /**
     * Being family head allows an upgrade on its own; the presenter only consults isOnline when
     * this is false.
     */
    public boolean isFamilyAccount() {
        return FamilyManager.isFamilyHead();
    }
}
