/*
 * Turns the smart door model's state into view calls and runs password unlocks. refreshView
 * applies its checks in a fixed order: offline unless sleeping, then sleep, then missing status,
 * then open, then frozen, and finally closed. lastState records whether open or closed was shown
 * last, so that a change between them is animated. A resume, a status change, a connection change
 * or the view's refresh request all rerun refreshView.
 */
package com.cydalin.ui.device.detail.smartdoor;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.device.detail.base.BasePresenter;
import com.cydalin.ui.device.detail.smartdoor.SmartDoorContract.SmartDoorModel;
import com.cydalin.ui.device.detail.smartdoor.SmartDoorContract.SmartDoorPresenter;
import com.cydalin.ui.device.detail.smartdoor.SmartDoorContract.SmartDoorView;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.smartDoor.unlock.DoorUnlockHelper;

public class SmartDoorPresenterImpl extends BasePresenter<SmartDoorView> implements SmartDoorPresenter {

    private SmartDoorView view;
    // 1: initial, 2: open, 3: closed
    private int lastState = 1;

    public SmartDoorPresenterImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    protected SmartDoorModel createModel(String deviceId) {
        return new SmartDoorModelImpl(deviceId);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    private void refreshView() {
        view = getView();
        if (view == null) {
            return;
        }

        // A sleeping lock counts as reachable even when offline, so it shows sleep rather than
        // offline.
        if (!((SmartDoorModel) model).isOnline() && !((SmartDoorModel) model).isSleeping()) {
            view.showOffline();
            return;
        }
        if (((SmartDoorModel) model).isSleeping()) {
            view.showSleep();
            return;
        }

        if (((SmartDoorModel) model).isStatusMissing()) {
            view.showMessageRes(R.string.sm_no_status);
            return;
        }

        if (((SmartDoorModel) model).isOpen()) {
            view.setSlideState(true, lastState == 3);
            lastState = 2;
        } else {
            // Frozen is checked only when the lock is not open, and this path returns without
            // changing lastState.
            if (((SmartDoorModel) model).isFrozen()) {
                view.showMessageRes(R.string.dev_status_freeze);
                return;
            }
            view.setSlideState(false, lastState == 2);
            lastState = 3;
        }
    }

    @Override
    public void unlockWithPassword(String pwd) {
        view = getView();
        if (view == null) {
            return;
        }

        ((SmartDoorModel) model).verifyPassword(pwd, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean isOk) {
                view = getView();
                if (view == null) {
                    return;
                }

                if (ResponseCodes.isSuccessCode(resultCode)) {
                    view.showUnlocked();
                    // Setting 2 after showUnlocked means a later refresh that still reads open is
                    // not animated again, while a closed status animates the close.
                    lastState = 2;
                } else {
                    // The error text is chosen from the result code, and the view then refreshes
                    // its state.
                    view.showError(DoorUnlockHelper.getUnlockErrorMessage(resultCode));
                    view.onVerifyFailed();
                }
            }
        });
    }

    @Override
    public boolean hasPermission() {
        view = getView();
        if (view == null) {
            return false;
        }

        // When permission is missing the error is shown here, so callers only need to reset their
        // own UI.
        if (!GroupPermissionHelper.checkPermission(((SmartDoorModel) model).getDevice())) {
            view.showError(ResourceUtil.getString(R.string.device_no_permission));
            return false;
        }

        return true;
    }

    @Override
    public void refreshState() {
        refreshView();
    }

    @Override
    public void onStateChanged() {
        refreshView();
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {
        refreshView();
    }

    @Override
    public void onPacket(CoapMessage packet) {

    }

    @Override
    public boolean isRealtimeEnabled() {
        return true;
    }
}
