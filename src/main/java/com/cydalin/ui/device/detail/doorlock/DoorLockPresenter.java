/*
 * Connects a door lock view to its model. It turns the model's state into a single status code,
 * runs the Bluetooth unlock, and relays lock selection and device-list changes. The constructor
 * chooses a single-lock or multi-lock model. updateView is the shared refresh path: model
 * callbacks (onLockStatus, refreshState, onConnectStateChanged) and view callbacks (onUnlockSlide,
 * onUnlockFailed, onUnlockFinished) all end there. The unlocking flag marks an unlock started here
 * until its result arrives, either in the sendPassword response or as an unlock event.
 */
package com.cydalin.ui.device.detail.doorlock;

import android.app.Activity;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.UnlockingErrEventPayload;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.detail.base.BasePresenter;
import com.cydalin.ui.device.detail.base.DetailModel;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;
import com.cydalin.ui.group.GroupPermissionHelper;

import java.util.List;

/**
 * 门锁状态显示presenter
 */
public class DoorLockPresenter extends BasePresenter<DoorLockContract.DoorLockView>
        implements DoorLockContract.DoorLockPresenter {
    private String deviceId;
    /**
     * Set when the password is sent and cleared once a result is handled; onEvent shows an error
     * message only while it is set.
     */
    private boolean unlocking;

    /**
     * Read again from getView() at every entry point, because the view can detach between calls.
     */
    private DoorLockContract.DoorLockView view;


    @Override
    protected DetailModel createModel(String deviceId) {
        return newModel(deviceId);
    }

    public DoorLockPresenter(String deviceId) {
        this(deviceId, false);
    }

    public DoorLockPresenter(String deviceId, boolean multiDevice) {
        super(deviceId);
        this.deviceId = deviceId;
        // multiDevice selects DoorLockDeviceModel, which steps through all locks, instead of the
        // single-lock DoorLockModelImpl. The model gets this presenter only when it reports a
        // valid device, so its callbacks arrive only in that case.
        if (!multiDevice) {
            model = new DoorLockModelImpl(deviceId);
        } else {
            model = new DoorLockDeviceModel(deviceId);
        }
        if (((DoorLockContract.DoorLockModel) model).isDeviceValid()) {
            ((DoorLockContract.DoorLockModel) model).attachPresenter(this);
        }
    }

    /**
     * Presenter初始化完成，并生成View后被调用。View已经生成，并且获取到deviceId，Model和View双方均已完成就绪状态(ready)时被调用。
     */
    @Override
    public void onReady() {
        super.onReady();
        updateView();
    }

    private void updateView() {
        view = getView();
        if (view == null) {
            return;
        }
        // Clearing deviceId makes a later onLockStatus treat whichever lock is selected as new.
        if (((DoorLockContract.DoorLockModel) model).isNotDoorLock()) {
            deviceId = null;
            view.showInvalidDevice();
            return;
        }

        // Connect visibility is set before the status, because the offline and sleep views hide
        // the state text while the prompt is visible.
        view.setConnectVisible(((DoorLockContract.DoorLockModel) model).isControllable() && !((DoorLockContract.DoorLockModel) model).isOnline(), ((DoorLockContract.DoorLockModel) model).isBleConnected());
        // The checks run in priority order and the first match wins. For example, an offline lock
        // that is asleep skips the first branch and shows 0, and a locked lock in power-saving
        // mode shows 2.
        if (!((DoorLockContract.DoorLockModel) model).isOnline() && !((DoorLockContract.DoorLockModel) model).isBleConnected() && !((DoorLockContract.DoorLockModel) model).isSleeping()) { // 离线
            view.showStatus(1);
        } else if (!((DoorLockContract.DoorLockModel) model).isOnline() && ((DoorLockContract.DoorLockModel) model).isSleeping()) { // 休眠
            view.showStatus(0);
        } else if (((DoorLockContract.DoorLockModel) model).isStatusUnknown()) { // 无状态
            view.showStatus(8);
        } else if (((DoorLockContract.DoorLockModel) model).isAlwaysOpen()) { // 常开
            view.showStatus(4);
        } else if (((DoorLockContract.DoorLockModel) model).isLocked()) { // 上锁
            view.showStatus(2);
        } else if (((DoorLockContract.DoorLockModel) model).isFrozen()) { // 冻结
            view.showStatus(5);
        } else if (((DoorLockContract.DoorLockModel) model).isPowerSaving()) { // 智能节电模式
            view.showStatus(6);
        } else if (((DoorLockContract.DoorLockModel) model).isSwitchMode()) { // 无线开关模式
            view.showStatus(7);
        } else { // 正常
            view.showStatus(3);
        }
    }


    @Override
    public void onPasswordRequired() {
        view = getView();
        if (view == null) {
            return;
        }
        // Sends the stored password, but only when one is kept and it is not empty.
        if (DoorLockHelper.isKeepSet(deviceId) && !StringUtils.isEmpty(DoorLockHelper.getOpenValue(deviceId))) {
            showStatusText(DoorLockHelper.getOpenValue(deviceId));
        }
    }

    @Override
    public void showStatusText(final String password) {
        view = getView();
        if (view == null) {
            return;
        }

        // Each call gives the shared Bluetooth helper a new listener; the password is sent only
        // after the connection reports enabled.
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                if (enabled) {
                    unlocking = true;
                    ((DoorLockContract.DoorLockModel) model).sendPassword(password, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int code, Boolean mode) {
                            view = getView();
                            if (view == null) {
                                return;
                            }
                            if (ResponseCodes.isSuccessCode(code)) {
                                // some locks confirm the unlock in the response, others via the "event/unlocking" event
                                if (((DoorLockContract.DoorLockModel) model).hasUnlockResponse()) {
                                    unlocking = false;
                                    view.showError(DoorLockHelper.getUnlockResultMessage(deviceId, code));
                                    view.showUnlocking();
                                }
                            } else {
                                // A failed send ends the unlock at once with its error message and
                                // returns the view to idle.
                                unlocking = false;
                                view.showError(DoorLockHelper.getUnlockResultMessage(deviceId, code));
                                view.showLocked();
                            }
                        }
                    });
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((DoorLockContract.DoorLockModel) model).getDoorLock());
    }

    @Override
    public void onConnectClick() {
        view = getView();
        if (view == null) {
            return;
        }
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                // The callback can arrive after the view has detached; when connected it hides the
                // connect prompt.
                if (isViewAttached()) {
                    view.setConnectVisible(!enabled, ((DoorLockContract.DoorLockModel) model).isBleConnected());
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((DoorLockContract.DoorLockModel) model).getDoorLock(), true);
    }

    @Override
    public void openSettings() {
        view = getView();
        if (view == null) {
            return;
        }
        ActivityLauncher.startDoorLockSettings(view.getContext(), deviceId);
    }

    @Override
    public void onUnlockSlide() {
        view = getView();
        if (view == null) {
            return;
        }
        ((DoorLockContract.DoorLockModel) model).lockOff();
        updateView();
    }

    @Override
    public void onUnlockFailed() {
        view = getView();
        if (view == null) {
            return;
        }
        ((DoorLockContract.DoorLockModel) model).lockOn();
        updateView();
    }

    @Override
    public void onUnlockFinished() {
        updateView();
    }

    @Override
    public boolean isRealtimeEnabled() {
        return true;
    }

    /**
     * 滑动开关执行前判断用户的相关权限
     *
     * @return 是否用有开锁权限
     */
    @Override
    public boolean checkUnlockPermission() {
        view = getView();
        if (view == null) {
            return false;
        }
        // Refuses with a toast when group permissions deny the lock; DoorLockHelper.checkCanUnlock
        // then decides the rest.
        if (!GroupPermissionHelper.hasPermission(((DoorLockContract.DoorLockModel) model).getDoorLock())) {
            view.showToast(R.string.device_no_permission);
            return false;
        }
        if (!DoorLockHelper.checkCanUnlock((Activity) view.getContext(), deviceId)) {
            return false;
        }
        return true;
    }

    @Override
    public String getDeviceName() {
        // Falls back to the door lock category name when the model holds no lock.
        if (((DoorLockContract.DoorLockModel) model).getDoorLock() == null) {
            return CategoryType.DoorLock.getCategoryName();
        }
        return ((DoorLockContract.DoorLockModel) model).getDoorLock().name;
    }

    @Override
    public void onLockStatus(int size, Boolean last) {
        view = getView();
        if (view == null) {
            return;
        }
        // A size of 0 means no locks remain, so the id is cleared and the invalid-device view is
        // shown.
        if (size <= 0) {
            deviceId = null;
            view.showInvalidDevice();
            return;
        }
        // With several locks, null shows both arrows, true only next, and false only previous. For
        // example, size 3 with last true gives onStateChanged(false, true). A single lock shows no
        // arrows.
        if (size > 1) {
            if (last == null) {
                view.onStateChanged(true, true);
            } else {
                view.onStateChanged(!last, last);
            }
        } else {
            view.onStateChanged(false, false);
        }

        // Takes the model's selected lock id and refreshes only when it differs from the lock
        // currently shown.
        if (TextUtils.isEmpty(deviceId) || !deviceId.equals(((DoorLockContract.DoorLockModel) model).getDoorLock().id)) {
            deviceId = ((DoorLockContract.DoorLockModel) model).getDoorLock().id;
            updateView();
        }
    }

    protected DoorLockContract.DoorLockModel newModel(String deviceId) {
        return null;
    }

    @Override
    public void refreshState() {
        updateView();
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState deviceState) {
        updateView();
    }

    @Override
    public void onEvent(CoapMessage msg) {
        view = getView();
        if (view == null) {
            return;
        }
        if ("event/unlocking".equals(msg.uri)) {
            // Handled like a send response that confirms the unlock, using 200 as the result code.
            unlocking = false;
            view.showError(DoorLockHelper.getUnlockResultMessage(deviceId, 200));
            view.showUnlocking();
        } else if ("event/unlocking_error".equals(msg.uri)) {
            // The code stays -1 unless the payload is an UnlockingErrEventPayload.
            int code = -1;
            if (msg.payload instanceof UnlockingErrEventPayload) {
                code = ((UnlockingErrEventPayload) msg.payload).code;
            }
            // The error message appears only for an unlock this presenter started, but the view
            // returns to idle either way.
            if (unlocking) {
                unlocking = false;
                view.showError(DoorLockHelper.getUnlockResultMessage(deviceId, code));
            }
            view.showLocked();
        }
    }

    @Override
    public void onDeviceListChanged(List<DeviceBase> deviceSrcList, List<DeviceBase> deviceDstList, IDeviceSourceOperation.ListChangeType type) {
        view = getView();
        if (view == null) {
            return;
        }
        // The view passes these changes on to its own listener.
        view.onListChanged(deviceSrcList, deviceDstList, type);
    }
}
