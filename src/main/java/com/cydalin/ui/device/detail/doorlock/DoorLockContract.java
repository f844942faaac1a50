/*
 * Defines the roles of the door lock detail screen. The model turns the lock's status into yes/no
 * queries and sends passwords. The presenter handles slider, connect and password actions and
 * decides when an unlock may start. The view draws status codes, the unlocking animation and the
 * connect button. The shown fragment calls the presenter for permission, password and
 * unlock-finished steps, and the presenter answers with view calls.
 */
package com.cydalin.ui.device.detail.doorlock;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.device.detail.base.DetailModel;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DetailView;

import java.util.List;

public interface DoorLockContract {

    interface DoorLockModel extends DetailModel<DoorLockPresenter> {
        /**
         * The shown model returns true when the device object is not a DoorLock. getDoorLock then
         * returns null.
         */
        boolean isNotDoorLock();

        /**
         * True in the lock's wireless switch mode (mode 0).
         */
        boolean isSwitchMode();

        boolean isPowerSaving();

        boolean isFrozen();

        boolean isLocked();

        boolean isAlwaysOpen();

        /**
         * In the shown model this is true only when no status payload has been read.
         */
        boolean isStatusUnknown();

        boolean isPasswordLocked();

        boolean isControllable();

        void lockOn();

        void lockOff();

        DoorLock getDoorLock();

        void sendPassword(String password, ResultCallback<Boolean> callback);

        /**
         * True when the unlock result comes in the response; otherwise it comes as the
         * "event/unlocking" event.
         */
        boolean hasUnlockResponse();
    }


    interface DoorLockPresenter extends DetailPresenter<DoorLockView> {
        // 设备列表变化
        void onDeviceListChanged(List<DeviceBase> oldList, List<DeviceBase> newList, IDeviceSourceOperation.ListChangeType changeType);

        /**
         * The parameter names stand as declared.
         */
        void onLockStatus(int device, Boolean status);

        void showStatusText(String message);

        /**
         * The fragment calls this at the end of each unlock animation, after the flowing
         * backgrounds are hidden.
         */
        void onUnlockFinished();

        /**
         * The fragment checks this before logging an unlock, and again after a password is
         * entered. A false result resets the slider.
         */
        boolean checkUnlockPermission();

        String getDeviceName();

        void onUnlockSlide();

        void onUnlockFailed();

        void openSettings();

        /**
         * The fragment calls this instead of opening the password dialog when DoorLockHelper
         * reports a kept setting with a non-empty open value.
         */
        void onPasswordRequired();

        // 用户点击连接按钮
        void onConnectClick();


    }

    interface DoorLockView extends DetailView {
        void onListChanged(List<DeviceBase> oldList, List<DeviceBase> newList, IDeviceSourceOperation.ListChangeType changeType);

        void setConnectVisible(boolean visible, boolean controllable);

        /**
         * The shown fragment maps codes 0 to 8 to layouts, ignores other values, and ignores every
         * code while an unlock animation runs.
         */
        void showStatus(int micStatus);

        void onStateChanged(boolean isClickEnable, boolean isPwdLocked);

        void showLocked();

        void showUnlocking();
    }
}
