/*
 * Holds the smart door lock status for the presenter. loadStatus, and any status push for this
 * device, replace the cached LockStatusInfo. The flag methods read that cache, treating null as no
 * status and testing isOpen and isFrozen for a value of 1. Password checks go straight to the
 * device.
 */
package com.cydalin.ui.device.detail.smartdoor;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.device.detail.base.BaseModel;
import com.cydalin.ui.device.detail.smartdoor.SmartDoorContract.SmartDoorModel;
import com.cydalin.ui.device.detail.smartdoor.SmartDoorContract.SmartDoorPresenter;

import java.util.List;

public class SmartDoorModelImpl extends BaseModel<SmartDoorPresenter> implements SmartDoorModel {

    /**
     * Null until loadStatus runs or a matching status push arrives; isStatusMissing reports this
     * null state.
     */
    private LockStatusInfo status;

    public SmartDoorModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void loadStatus() {
        super.loadStatus();
        // The status string from the device is converted after the base load has run.
        status = (LockStatusInfo) device.transformRealTimeStatus(device.getRealTimeStatus());
    }

    @Override
    public void verifyPassword(String pwd, ResultCallback<Boolean> callback) {
        getDevice().checkPassword(pwd, callback);
    }

    @Override
    public SmartDoorDevice getDevice() {
        return (SmartDoorDevice) device;
    }

    @Override
    public boolean isStatusMissing() {
        return status == null;
    }

    @Override
    public boolean isOpen() {
        // ls equal to 1 means open, and any other value, such as 0, counts as closed.
        return status != null && status.ls == 1;
    }

    @Override
    public boolean isFrozen() {
        return status != null && status.fs == 1;
    }

    @Override
    public void onStatusChanged(DeviceMonitor holder, String statusJson, List<String> changedKeys) {
        if (device == null) {
            return;
        }

        // A push is applied only when it targets this device, carries a non-empty status and lists
        // at least one changed key. Otherwise the cached status and the view stay as they are.
        if (holder.device.id.equals(device.id) && !TextUtils.isEmpty(statusJson)
                && CollectionUtils.isNotEmpty(changedKeys)) {
            status = (LockStatusInfo) device.transformRealTimeStatus(statusJson);
            if (presenter != null) {
                presenter.onStateChanged();
            }
        }
    }

}
