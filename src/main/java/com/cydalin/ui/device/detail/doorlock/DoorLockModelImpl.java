/*
 * Supplies door lock state and actions to the door lock presenter. It keeps the latest lock status
 * payload, read in onStart and replaced on each status change for this device. The payload-based
 * queries return false when no payload is held. The password-locked, controllable and
 * unlock-response queries ask the device object directly. After a status change, the presenter is
 * asked to refresh if one is attached.
 */
package com.cydalin.ui.device.detail.doorlock;

import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.ui.device.detail.base.BaseModel;

import java.util.List;

public class DoorLockModelImpl extends BaseModel<DoorLockContract.DoorLockPresenter> implements DoorLockContract.DoorLockModel {
    /**
     * Null until onStart, and null whenever the device yields no payload. isStatusUnknown reports
     * exactly that case.
     */
    protected LockStatusResPayload lockStatus;

    public DoorLockModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void onStart() {
        super.onStart();
        lockStatus = (LockStatusResPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
    }

    @Override
    public boolean isNotDoorLock() {
        return !(device instanceof DoorLock);
    }

    @Override
    public boolean isSwitchMode() {
        // Mode 0 is the wireless switch mode, and mode 2 power saving.
        return lockStatus != null && lockStatus.mode == LockStatusResPayload.MODE_SWITCHING;
    }

    @Override
    public boolean isPowerSaving() {
        // Power saving is read as mode value 2.
        return lockStatus != null && lockStatus.mode == 2;
    }

    @Override
    public boolean isFrozen() {
        // Each flag counts as set only when its field equals exactly 1. Any other value, or no
        // payload, reads as false.
        return lockStatus != null && lockStatus.freeze == 1;
    }

    @Override
    public boolean isLocked() {
        return lockStatus != null && lockStatus.lock_state == 1;
    }

    @Override
    public boolean isAlwaysOpen() {
        return lockStatus != null && lockStatus.always_open == 1;
    }

    @Override
    public boolean isStatusUnknown() {
        return lockStatus == null;
    }

    @Override
    public boolean isPasswordLocked() {
        // Unlike getDoorLock, these casts are unchecked, so a device that is not a DoorLock throws
        // ClassCastException.
        return ((DoorLock) device).isUnlockDisabled();
    }

    @Override
    public boolean isControllable() {
        return ((DoorLock) device).supportsOfflineUnlock();
    }

    /**
     * Lock and unlock commands do nothing in this model.
     */
    @Override
    public void lockOn() {

    }

    @Override
    public void lockOff() {

    }

    @Override
    public boolean hasUnlockResponse() {
        // Over Bluetooth the lock answers the unlock itself; through the gateway it reports it.
        return device.isBLEConnected();
    }

    @Override
    public DoorLock getDoorLock() {
        // The type check makes this return null for a device that is not a DoorLock, instead of
        // throwing.
        if (isNotDoorLock()) {
            return null;
        }
        return (DoorLock) device;
    }

    @Override
    public void sendPassword(String password, ResultCallback<Boolean> callback) {
        // The password is stored with the helper, under the device id, before verification is
        // sent.
        DoorLockHelper.setSentPassword(device.id, password);
        ((DoorLock) device).verifyPassword(password, callback);
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String identifier, List<String> status) {
        // Events that arrive before a device is resolved are dropped.
        if (null == device) {
            return;
        }

        // An event needs a matching device id, a non-empty identifier and a non-empty status list
        // to replace the payload.
        if (monitor.device.id.equals(device.id) && !TextUtils.isEmpty(identifier) && CollectionUtils.isNotEmpty(status)) {
            lockStatus = (LockStatusResPayload) device.transformRealTimeStatus(identifier);
            // The new status is kept even without a presenter, so the next presenter reads current
            // data.
            if (presenter != null) {
                presenter.refreshState();
            }
        }
    }
}
