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

    public void queryInfo(ResultCallback<JsonResult> callback) {
        doorLock.queryInfo(callback);
    }

    public void queryDetail(int type, ResultCallback<JsonResult> callback) {
        doorLock.queryDetail(type, callback);
    }

    public void setSwitch(boolean action, ResultCallback<JsonResult> callback) {
        doorLock.setSwitch(action, callback);
    }

    public void setEnabled(boolean action, ResultCallback<Boolean> callback) {
        doorLock.setEnabled(action, callback);
    }

    public void setLockEnabled(int type, ResultCallback<JsonResult> callback) {
        doorLock.setLockEnabled(type, callback);
    }

    /**
     * The password is passed to the lock unchanged.
     */
    public void sendOperationWithCode(int mOperationType, String pwd, ResultCallback<JsonResult> callback) {
        doorLock.sendOperationWithCode(mOperationType, pwd, callback);
    }

    public void sendOperation(int mOperationType, ResultCallback<JsonResult> jsonResultResultCallback) {
        doorLock.sendOperation(mOperationType, jsonResultResultCallback);
    }
}
