/*
 * Shared base for the presenters of one MdbDevice. It answers the DeviceStatusProvider questions
 * about access, permissions, connection and real-time status by delegating to the device, the
 * device scene manager, the family manager and the group permission helper. The connection and
 * status checks treat a null device as not connected or empty. isPlaybackAvailable,
 * hasEmptyFeature, queryRealTimeStatus, uploadUsageEvent and isDeviceReachable call the device
 * directly and so need a non-null one.
 */
package com.cydalin.ui.mdb.presenter;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.mdb.contract.DeviceStatusProvider;

public class BaseDevicePresenter implements DeviceStatusProvider {

    /**
     * Package-private so that subclass presenters in this package read it directly; it is assigned
     * only in the constructor.
     */
    MdbDevice device;

    public BaseDevicePresenter(MdbDevice device) {
        this.device = device;
    }

    @Override
    public boolean isFamilyMember() {
        return (FamilyManager.loadFamilyInfo() != null);
    }

    /**
     * Looks up the group that contains this device, then asks the scene manager whether that group
     * is a zone member.
     */
    public boolean isDeviceReachable() {
        DeviceGroup deviceGroup = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(this.device.id);
        return ComponentLocator.getDeviceSceneManager().isZoneMember(deviceGroup);
    }

    @Override
    public boolean isAccessible() {
        // Access is granted if either check passes. The zone check runs first, and the family
        // lookup runs only when the zone check fails.
        return isDeviceReachable() || isFamilyMember();
    }

    @Override
    public boolean canManageGroup() {
        return GroupPermissionHelper.canOperate(device);
    }

    @Override
    public boolean isPlaybackAvailable() {
        // Returns true exactly when the device does not report playback support.
        return !device.isPlaybackSupported();
    }

    @Override
    public boolean isRemoteConnected() {
        return device != null && device.isRemoteConnected();
    }

    @Override
    public boolean canViewGroup() {
        return GroupPermissionHelper.canOperate(device);
    }

    @Override
    public boolean isRealTimeStatusEmpty() {
        // A null device counts as empty, and so does a null or empty status string.
        return device == null || TextUtils.isEmpty(device.getRealTimeStatus());
    }

    @Override
    public boolean isDisconnected() {
        return device == null || device.isRemoteDisconnected();
    }

    public boolean isShadowSupported() {
        return device != null && device.isSupportDevShadow();
    }

    @Override
    public boolean hasEmptyFeature() {
        return device.hasEmptyFeature();
    }

    public void uploadUsageEvent(String category, String action, String label, int value) {
        // Logs the fields, then queues the same values under the "app_behavior" type, tagged with
        // the device id.
        Logs.debug("Collection", "upload usage event ca:" + category + "" + action + "" + label + "" + value + "###devId:" + device.id);
        UsageLogger.enqueueEvent("app_behavior", category, action, label, value, device.id);
    }

    @Override
    public void queryRealTimeStatus(ResultCallback<String> callback) {
        device.queryRealTimeStatus(callback);
    }

    @Override
    public void verifyDevice(String devId, ResultCallback<Void> callback) {
        // Only an exact, non-empty id match reports 200; a null device, an empty id or a different
        // id reports 1010. devId must be non-null because equals is called on it.
        if (device != null && !TextUtils.isEmpty(device.id) && devId.equals(device.id)) {
            callback.onResultCallback(200, null);
        } else {
            callback.onResultCallback(1010, null);
        }
    }
}
