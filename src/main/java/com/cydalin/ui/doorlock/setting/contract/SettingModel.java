package com.cydalin.ui.doorlock.setting.contract;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

/**
 * Thin wrapper over the doorLock held by the base presenter, which is built from the intent; the
 * query and set methods pass their arguments and callbacks straight to the lock.
 */
public class SettingModel extends BaseDoorLockPresenter {

    public SettingModel(Intent data) {
        super(data);
    }

    // Each of the following checks passes when the device has no shadow, is connected over BLE,
    // is remotely disconnected, or the given attribute is in sync.
    public boolean isAoReady() {
        // False only when the lock supports a shadow, BLE is down, the remote link is not reported
        // disconnected and the attribute is still unsynced; the key is passed to isAttrStateSyn as
        // is.
        return !doorLock.isSupportDevShadow() ||
                doorLock.isBLEConnected() ||
                doorLock.isRemoteDisconnected() ||
                doorLock.isAttrStateSyn("ao");
    }

    public boolean isMvReady() {
        return !doorLock.isSupportDevShadow() ||
                doorLock.isBLEConnected() ||
                doorLock.isRemoteDisconnected() ||
                doorLock.isAttrStateSyn("mv");
    }

    public boolean isVolReady() {
        return !doorLock.isSupportDevShadow() ||
                doorLock.isBLEConnected() ||
                doorLock.isRemoteDisconnected() ||
                doorLock.isAttrStateSyn("vol");
    }

    public boolean isCpReady() {
        return !doorLock.isSupportDevShadow() ||
                doorLock.isBLEConnected() ||
                doorLock.isRemoteDisconnected() ||
                doorLock.isAttrStateSyn("cp");
    }

    public boolean isLpaReady() {
        return !doorLock.isSupportDevShadow() ||
                doorLock.isBLEConnected() ||
                doorLock.isRemoteDisconnected() ||
                doorLock.isAttrStateSyn("lpa");
    }

    /*
     * The seven lock settings, in the order DoorLockSettingPresenter sends them. The door lock
     * commands behind them keep the lock's own names.
     */

    public void disableThreat(ResultCallback<JsonResult> callback) {
        doorLock.queryInfo(callback);
    }

    public void setDoubleLock(int state, ResultCallback<JsonResult> callback) {
        doorLock.queryDetail(state, callback);
    }

    public void setAlwaysOpen(boolean open, ResultCallback<JsonResult> callback) {
        doorLock.setSwitch(open, callback);
    }

    public void setRemoteUnlock(boolean enabled, ResultCallback<Boolean> callback) {
        doorLock.setEnabled(enabled, callback);
    }

    public void setPrivilege(int state, ResultCallback<JsonResult> callback) {
        doorLock.setLockEnabled(state, callback);
    }

    /**
     * The password is passed to the lock unchanged; the settings page sends none.
     */
    public void setLockMode(int mode, String pwd, ResultCallback<JsonResult> callback) {
        doorLock.sendOperationWithCode(mode, pwd, callback);
    }

    public void setRelockState(int state, ResultCallback<JsonResult> callback) {
        doorLock.sendOperation(state, callback);
    }

    /**
     * A wrong password: the stored lock code is dropped, so the next setting asks for validation.
     */
    public void markPasswordError() {
        clearLockCode();
    }
}
