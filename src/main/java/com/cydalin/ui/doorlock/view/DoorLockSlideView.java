/*
 * A slide-to-unlock bar for a chosen door lock: it checks whether the lock may be opened, gets a
 * password, sends it, and reports the result with toasts. Finishing a slide calls checkAndUnlock.
 * V4 locks go to the dialog flow in unlockDevice. Other locks are checked against their cached
 * real-time status, then go through promptPassword, sendPassword and sendPasswordWithCallback. For
 * models other than 2005/2006, a 200 reply sets the shared unlocking flag and arms a 30 s timeout.
 * A later packet or that timeout then clears the flag. The view registers with DeviceCenter when
 * it is built, and release() removes that registration.
 */
package com.cydalin.ui.doorlock.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.bean.UnlockingErrEventPayload;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.device.view.UnlockingView;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.dialog.SleepDialog;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.mdb.view.DeviceSelectPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DoorLockSlideView extends FrameLayout implements View.OnClickListener,
        DeviceEvents.PacketListener, DeviceSelectPopup.OnDeviceSelectListener {
    /**
     * 选择门锁右侧按钮
     */
    private ImageView selectIcon;
    private UnlockingView unlockingView;
    private Context context;
    /**
     * Copy of the list passed to setDevices. Index 0 is the default selection, and
     * onDeviceSelected indexes into this same list.
     */
    private List<DeviceBase> devices = new ArrayList<>();
    private DeviceSelectPopup selectPopup;

    /**
     * 解锁超时
     */
    private static final int MSG_UNLOCK_TIMEOUT = 3;
    /**
     * Milliseconds (30 s) to wait for an unlock event after the lock accepts the password with
     * code 200.
     */
    private static final long UNLOCK_TIMEOUT = 30000;
    /**
     * True only between an accepted 200 reply and the matching event packet or timeout. onPacket
     * ignores unlock events while this is false.
     */
    private boolean unlocking = false;
    private Handler handler;

    /**
     * The selected lock. It stays null until setDevices gets a non-empty list, and most methods
     * return early while it is null.
     */
    private DoorLock doorLock;

    public DoorLockSlideView(Context context) {
        super(context);
        init(context);
    }

    public DoorLockSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoorLockSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DoorLockSlideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The handler holds only a weak reference to this view, so a pending 30 s timeout message
        // does not keep a discarded view reachable.
        handler = new TimeoutHandler(this);
        View view = LayoutInflater.from(context).inflate(R.layout.view_doorlock_slide, this, true);
        selectIcon = (ImageView) view.findViewById(R.id.iv_cateye_answer_select_door_lock);
        selectIcon.setOnClickListener(this);

        unlockingView = (UnlockingView) view.findViewById(R.id.unlocking_view);
        unlockingView.setOnUnlockingControllerListener(new UnlockingView.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // The slider is reset straight after the unlock attempt starts, so the next full
                // slide can trigger another attempt.
                checkAndUnlock();
                unlockingView.reset();
            }
        });
        unlockingView.setUnlockingOnTouchListener(new UnlockingView.OnSlideTouchListener() {
            @Override
            public void onSlideStart() {
                // With one lock or none, the selector keeps whatever visibility setDevices gave
                // it. Only a multi-lock list toggles it while sliding.
                if (devices != null && devices.size() > 1) {
                    selectIcon.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onSlideDown() {
                if (devices != null && devices.size() > 1) {
                    selectIcon.setVisibility(INVISIBLE);
                }
            }
        });
        unlockingView.setOpenPercentage(0.5f);
        // Pairs with release(); without that call the view stays registered for packets.
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
    }

    /**
     * Every entry is cast to DoorLock, so a non-DoorLock device in the list throws
     * ClassCastException here or on selection. The selector icon shows only when there are at
     * least two locks.
     */
    public void setDevices(List<DeviceBase> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        if (this.devices != null && this.devices.size() > 0) {
            setDeviceName(this.devices.get(0).name);
            doorLock = (DoorLock) this.devices.get(0);
            if (this.devices.size() == 1) {
                selectIcon.setVisibility(View.GONE);
            } else {
                selectIcon.setVisibility(View.VISIBLE);
            }
        } else {
            selectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Names longer than 10 characters are cut to 7 characters plus "...", giving 10 in total. For
     * example, "FrontDoorLock01" (15 characters) becomes "FrontDo...".
     */
    private void setDeviceName(String name) {
        if (name.length() > 10) {
            name = name.substring(0, 7) + "...";
        }
        unlockingView.setNormalText(name + " · " + ResourceUtil.getString(R.string.doorlock_slide_unlock));
    }

    public void release() {
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
    }

    /**
     * V4 path. Its dialogs need the currently resumed Activity, and nothing happens if there is
     * none.
     */
    private void unlockDevice(DeviceBase rootDeivce) {
        final Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if (activity == null) {
            return;
        }

        if (!GroupHelper.GroupPermissionHelper.canUnlock(doorLock)) {
            ToastUtils.showShort(getContext(), R.string.doorlock_unlocking_err_mem);
            return;
        }

        // 不在蓝牙连接范围内，并且休眠状态下，提醒用户连接蓝牙开锁。
        if (doorLock.isBLEConnected() == false && doorLock.isSleep()
                && DoorLockHelper.isKeepSet(doorLock.id) == false) {
            // Choosing to connect opens the Bluetooth connection dialog for the selected lock. Any
            // other choice just closes the dialog.
            SleepDialog sd = new SleepDialog(activity);
            sd.setOnSleepChoiceListener(new SleepDialog.OnSleepChoiceListener() {
                @Override
                public void onSleepChoice(boolean isConnect) {
                    if (isConnect) {
                        DoorLockDialogs.connectBluetooth(activity, doorLock, 1, false);
                    }
                }
            });
            sd.show();

            DoorLockHelper.getOpenValue(doorLock.id);
        } else {
            // In every other case, password entry and sending are left to the open-lock dialog
            // flow.
            DoorLockDialogs.openLock(activity, rootDeivce, 1);
        }
    }

    /**
     * The checks run in a fixed order: permission, sleep, remote connection, then the cached
     * status fields. The first failure shows its toast and stops. With no cached status, or a
     * status that parses to null, the password prompt follows directly.
     */
    public void checkAndUnlock() {
        if (doorLock == null) {
            return;
        }

        // V4 门锁通过开锁页面操作
        if (doorLock instanceof DoorLockV4) {
            unlockDevice(doorLock);
            return;
        }

        if (!GroupHelper.GroupPermissionHelper.canUnlock(doorLock)) {
            ToastUtils.showShort(getContext(), R.string.doorlock_unlocking_err_mem);
            return;
        }
        if (doorLock.isSleep()) {
            ToastUtils.showShort(getContext(), R.string.doorlock_unlocking_err_sleep);
            return;
        }
        if (!doorLock.isRemoteConnected()) {
            ToastUtils.showShort(getContext(), R.string.device_offline);
            return;
        }

        String status = DeviceCenter.getInstance().getDeviceAttribute(doorLock.id);
        Logs.debug("MdbAnswerFragment", "status:" + status);
        if (!TextUtils.isEmpty(status)) {
            LockStatusResPayload checkResult = (LockStatusResPayload) doorLock.transformRealTimeStatus(status);
            if (checkResult != null) {
                // Mode 2 and mode 0 each block with their own message; any other mode goes on to
                // the field checks.
                if (checkResult.mode == 2) {
                    ToastUtils.showShort(getContext(), R.string.doorlock_mode_conversation_cannot_exc);
                    return;
                } else if (checkResult.mode == 0) {
                    ToastUtils.showShort(getContext(), R.string.doorlock_mode_switching_toast);
                    return;
                }
                // For models other than 2005/2006, always_open == 1 or remote_unlock != 1 blocks
                // the attempt. Models 2005/2006 are blocked instead by multi_validation == 1.
                if (!doorLock.isModel2005Or2006() && checkResult.always_open == 1) {
                    ToastUtils.showShort(getContext(), R.string.doorlock_alwaysopen_nounlock);
                    return;
                }
                if (checkResult.freeze == 1) {
                    ToastUtils.showShort(getContext(), R.string.doorlock_unlocking_err_freezed);
                    return;
                }
                if (!doorLock.isModel2005Or2006() && checkResult.remote_unlock != 1) {
                    ToastUtils.showShort(getContext(), R.string.doorlock_not_remote_unlock);
                    return;
                }
                if (checkResult.lock_state == 1) {
                    ToastUtils.showShort(getContext(), R.string.doorlock_already_open);
                    return;
                }
                if (doorLock.isModel2005Or2006() && checkResult.multi_validation == 1) {
                    ToastUtils.showShort(getContext(), R.string.doorlock_multi_validation_enable);
                    return;
                }
                // Applies to any model: a lock reporting unlock disabled is blocked whenever
                // multi_validation is not 0.
                if (doorLock.isUnlockDisabled() && checkResult.multi_validation != 0) {
                    ToastUtils.showShort(getContext(), R.string.doorlock_multi_validation_enable);
                    return;
                }
                promptPassword();
                return;
            }
        }

        promptPassword();
    }


    private void promptPassword() {
        if (doorLock == null) {
            return;
        }

        // A kept, non-empty stored value is sent with isAck true, which goes to
        // unlockWithPassword. A typed value is sent with isAck false, which goes to
        // verifyPassword.
        if (DoorLockHelper.isKeepSet(doorLock.id)
                && !StringUtils.isEmpty(DoorLockHelper.getOpenValue(doorLock.id))) {
            sendPassword(DoorLockHelper.getOpenValue(doorLock.id), true);
        } else {
            // The cast requires this view to have been inflated with an Activity context.
            DoorLockHelper.showInputPwdDialog((Activity) getContext(), doorLock,
                    new ResultCallback() {

                        @Override
                        public void onResultCallback(int resultCode, Object response) {
                            handleResult(resultCode, (String) response);
                        }

                        protected void handleResult(int resultCode, String response) {
                            sendPassword(response, false);
                        }

                    });
        }
    }

    private void sendPassword(String password, boolean isAck) {
        if (doorLock == null) {
            return;
        }
        sendPasswordWithCallback(password, isAck, new ResultCallback() {

            @Override
            public void onResultCallback(int resultCode, Object response) {
                handleResult(resultCode, (Boolean) response);
            }

            protected void handleResult(int resultCode, Boolean response) {
                // For models 2005/2006, every result code, including 200, goes to showUnlockError
                // for its message, and no timeout is armed.
                if (doorLock.isModel2005Or2006()) {
                    showUnlockError(resultCode);
                } else {
                    if (200 == resultCode) {
                        // Removing any queued timeout first means a repeated 200 restarts the 30 s
                        // window instead of leaving two timeouts pending.
                        handler.removeMessages(MSG_UNLOCK_TIMEOUT);
                        handler.sendEmptyMessageDelayed(
                                MSG_UNLOCK_TIMEOUT, UNLOCK_TIMEOUT);
                        unlocking = true;
                    } else {
                        unlocking = false;
                        showUnlockError(resultCode);
                    }
                }
            }
        });
    }

    /**
     * The toast text comes from the helper for this lock and code. When clearOpenOnError returns
     * true, requestUnlock starts a new attempt: it resends a stored value if one is still kept, or
     * opens the password dialog.
     */
    private void showUnlockError(int resultCode) {
        if (doorLock == null) {
            return;
        }

        ToastUtils.showShort(
                getContext(),
                DoorLockHelper.getUnlockResultMessage(doorLock.id, resultCode));
        if (DoorLockHelper.clearOpenOnError(doorLock.id, resultCode)) {
            requestUnlock(doorLock);
        }
    }

    /**
     * Same branching as promptPassword, with the lookups keyed by the given device. sendPassword
     * still sends to the selected doorLock.
     */
    private void requestUnlock(DeviceBase rootDeivce) {
        if (DoorLockHelper.isKeepSet(rootDeivce.id)
                && !StringUtils.isEmpty(DoorLockHelper.getOpenValue(rootDeivce.id))) {
            sendPassword(DoorLockHelper.getOpenValue(rootDeivce.id), true);
        } else {
            DoorLockHelper.showInputPwdDialog(
                    (Activity) getContext(), rootDeivce, new ResultCallback() {
                        @Override
                        public void onResultCallback(int resultCode,
                                                     Object response) {
                            handleResult(resultCode, (String) response);
                        }

                        protected void handleResult(int resultCode, String response) {
                            sendPassword(response, false);
                        }
                    }
            );
        }
    }

    private void sendPasswordWithCallback(String pwd, boolean isAck,
                                          final ResultCallback<Boolean> callback) {
        if (doorLock == null) {
            return;
        }
        // The password is recorded before sending so that onPacket can later save it as the open
        // value if the unlock succeeds.
        DoorLockHelper.setSentPassword(doorLock.id, pwd);
        if (isAck) {
            doorLock.unlockWithPassword(pwd, new ResultCallback() {
                        @Override
                        public void onResultCallback(int resultCode,
                                                     Object response) {
                            handleResult(resultCode, (Boolean) response);
                        }

                        protected void handleResult(int resultCode, Boolean response) {
                            if (callback != null) {
                                callback.onResultCallback(resultCode, response);
                            }
                        }
                    }
            );
        } else {
            doorLock.verifyPassword(pwd, new ResultCallback() {
                        @Override
                        public void onResultCallback(int resultCode,
                                                     Object response) {
                            handleResult(resultCode, (Boolean) response);
                        }

                        protected void handleResult(int resultCode, Boolean response) {
                            if (callback != null) {
                                callback.onResultCallback(resultCode, response);
                            }
                        }
                    }
            );
        }
    }

    /**
     * On MSG_UNLOCK_TIMEOUT it clears unlocking and shows the timeout toast. If the view has
     * already been collected, the message is dropped.
     */
    private static class TimeoutHandler extends Handler {
        private WeakReference<DoorLockSlideView> viewRef;

        public TimeoutHandler(DoorLockSlideView context) {
            viewRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DoorLockSlideView view = viewRef.get();
            if (view != null) {
                if (msg.what == MSG_UNLOCK_TIMEOUT) {
                    view.unlocking = false;
                    ToastUtils.showShort(view.getContext(),
                            R.string.doorlock_unlocking_timeout
                    );
                }
            }
        }
    }

    @Override
    public void onPacket(CoapMessage message) {
        if (doorLock == null) {
            return;
        }
        if (message == null) {
            return;
        }
        // Packets for any device other than the selected lock are ignored.
        if (!doorLock.id.equals(message.devId)) {
            return;
        }
        Logs.debug("DoorLockSlideView", "onDeviceEventNotified：" + message);

        if (message.uri.equals("event/unlocking") && unlocking) {
            handler.removeMessages(MSG_UNLOCK_TIMEOUT);
            ToastUtils.showShort(getContext(), R.string.doorlock_unlocking_succ);
            unlocking = false;
            // On success with keep set, the password just sent becomes the stored open value, so
            // the next attempt skips the dialog.
            if (DoorLockHelper.isKeepSet(doorLock.id)) {
                DoorLockHelper.setOpenValue(doorLock.id, DoorLockHelper.getSentPassword(doorLock.id));
            }
        }

        if (message.uri.equals("event/unlocking_error") && unlocking) {
            handler.removeMessages(MSG_UNLOCK_TIMEOUT);
            unlocking = false;
            // The code comes from an UnlockingErrEventPayload; any other payload, or none, is
            // reported as -1.
            showUnlockError(
                    (message.payload != null && message.payload instanceof UnlockingErrEventPayload) ?
                            ((UnlockingErrEventPayload) message.payload).code : -1
            );
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_cateye_answer_select_door_lock) {
            if (devices != null && devices.size() > 1) {
                // The popup is built on the first click with the current list and reused for every
                // later click.
                if (selectPopup == null) {
                    selectPopup = new DeviceSelectPopup(context,
                            view, devices);
                    selectPopup.setOnDeviceSelectListener(this);
                }
                selectPopup.show();
            }
        }
    }

    @Override
    public void onDeviceSelected(int index) {
        setDeviceName(devices.get(index).name);
        doorLock = (DoorLock) devices.get(index);
    }
}
