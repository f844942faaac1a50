/*
 * Runs one Bluetooth connection attempt to a door lock and reports the outcome to a single
 * SwitchListener. A caller sets the listener, which registers this singleton with
 * BluetoothManager, and then calls connect. Depending on the lock's state, connect reports success
 * at once, shows a hint dialog or a toast, or starts a scan whose progress arrives through the
 * ConnectionListener callbacks. Every outcome ends in handleConnectResult, which offers one retry
 * dialog on the first failure and reports false on the second. The listener, activity reference,
 * lock and retry flag form one session, and reset tears that session down and unregisters from
 * BluetoothManager.
 */
package com.cydalin.ui.doorlock.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;
import com.cydalin.ui.view.CustomDialog;

import java.lang.ref.WeakReference;

/**
 * 蓝牙锁连接辅助类
 */
public class BluetoothLockConnectHelper implements BluetoothManager.ConnectionListener {

    /**
     * Holder idiom: INSTANCE, and with it timeoutHandler, is created on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final BluetoothLockConnectHelper INSTANCE = new BluetoothLockConnectHelper();
    }

    public static BluetoothLockConnectHelper getInstance() {
        return BluetoothLockConnectHelper.SingletonHolder.INSTANCE;
    }

    /**
     * Receives true once the lock is reachable, and false when the user gives up or the retry
     * fails; it is null after reset.
     */
    private SwitchListener listener;

    /**
     * Held weakly so the singleton does not keep a finished activity alive; each dialog and result
     * path returns early or resets once the activity is collected.
     */
    private WeakReference<BaseSpotmauActivity> activityRef;

    private DoorLock doorLock;

    /**
     * Marks that the single retry dialog has been shown. False means the next failure offers a
     * retry; true means the next failure is final, and connect also skips its hint dialogs.
     */
    private boolean connecting = false;

    private static final int TIME_OUT = 30;

    /**
     * Created without a Looper, so it delivers on the Looper of the thread that first calls
     * getInstance. A timeout is handled as an ordinary failure.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TIME_OUT) {
                Logs.debug("BluetoothLockConnectHelper", "TIME_OUT!!!");
                handleConnectResult(false);
            }
            return true;
        }
    });

    /**
     * The helper registers here rather than in connect, so a listener must be set before connect
     * for scan callbacks to arrive. Passing the same listener again returns without registering a
     * second time.
     */
    public void setListener(SwitchListener listener) {
        if (listener == this.listener) {
            return;
        }
        BluetoothManager.getInstance().addListener(this);
        this.listener = listener;
    }

    /**
     * Ends the session: it unregisters and clears every session field, so a later connect needs
     * setListener again.
     */
    private void reset() {
        Logs.error("1718", "removeBluetoothResultListener");
        BluetoothManager.getInstance().removeListener(this);
        listener = null;
        if (activityRef!= null) {
            activityRef.clear();
        }
        doorLock = null;
        connecting = false;
    }

    public void connect(Activity activity, DoorLock dLock) {
        connect(activity, dLock, false);
    }

    /**
     * connectingAfterShowHint true skips the hint dialogs and forces a scan even when the lock is
     * reachable remotely. The cast requires a BaseSpotmauActivity.
     */
    public void connect(Activity activity, DoorLock dLock, boolean connectingAfterShowHint) {
        if(activity == null)
            return ;
        activityRef = new WeakReference<>((BaseSpotmauActivity) activity);
        doorLock = dLock;
        // A null lock only shows a toast; the session is not reset, so the helper stays
        // registered.
        if (doorLock == null) {
            ToastUtils.showShort(activity, R.string.global_invalid_device);
            return;
        }
        // This branch succeeds without scanning when BLE is already up, or when the lock is
        // remotely connected and no forced scan was asked for. Example: BLE off, remote on and
        // flag false gives true here; the same state with flag true falls through to scanning.
        if (doorLock.isBLEConnected()
                || (!(connectingAfterShowHint || !doorLock.isRemoteConnected()))) {
            if (listener != null) {
                listener.onEnabledChanged(true);
                connecting = false;
            }
            reset();
            return;
        }
        // On the first pass of a session a dialog comes before the scan, and its right button
        // starts the scan; states without a dialog show a toast and reset. With the flag set or a
        // retry pending, the scan starts directly.
        if (!(connectingAfterShowHint || connecting)) {
            if (doorLock.isTempPassword()) {
                showMessageDialog(ResourceUtil.getString(R.string.doorlock_temp_pwd_alert));
            } else if (doorLock.isSleep()) {
                if(doorLock.isBluetoothLock()) {
                    showMessageDialog(ResourceUtil.getString(R.string.bluetooth_lock_sleep_hint2));
                } else if (doorLock.isWifiLock()){
                    ToastUtils.showShort(activity, R.string.device_sleep);
                    reset();
                } else {
                    showMessageDialog(ResourceUtil.getString(R.string.bluetooth_lock_sleep_hint));
                }
            } else {
                if (doorLock.supportsOfflineUnlock()) {
                    showMessageDialog(ResourceUtil.getString(R.string.bluetooth_lock_offline_hint));
                } else {
                    ToastUtils.showShort(activity,  ResourceUtil.getString(R.string.device_offline));
                    reset();
                }
            }
            return;
        }
        startConnecting();
    }

    /**
     * The right button starts the scan, and any other button reports false and ends the session;
     * the dialog is cancelled in both cases.
     */
    private void showMessageDialog(String message) {
        BaseSpotmauActivity activity = activityRef.get();
        if(activity == null)
            return ;
        CustomDialog dialog = DoorLockHelper.showConnectDialog((Context) activity, message);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    startConnecting();
                } else {
                    if (listener != null) {
                        listener.onEnabledChanged(false);
                    }
                    reset();
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shown only after the first failure. The right button runs a second scan, and that scan's
     * failure is final because connecting is already true.
     */
    private void showConnectFailDialog() {
        BaseSpotmauActivity activity = activityRef.get();
        if(activity == null)
            return ;
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.lock_add_bluetooth_fail);
        dialog.setContentView(R.layout.lock_add_pop_blue_failed);
        dialog.setButtonText(R.string.btn_cancle,
                R.string.lock_add_bluetooth_fail_cancel);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    startConnecting();
                } else {
                    if (listener!= null) {
                        listener.onEnabledChanged(false);
                    }
                    reset();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Arms the timeout for 30 * 1000 ms and then scans by the lock's devSn. onScanStart removes
     * the timeout, so it only bounds the wait for the scan to begin. If the activity has been
     * collected, the method returns without a result and the listener hears nothing.
     */
    private void startConnecting() {
        Logs.error("1718", "onBLEConnecting");

        BaseSpotmauActivity activity = activityRef.get();
        if(activity == null) {
            Logs.error("1718", "activity == null");
            return ;
        }

        if(doorLock == null) {
            Logs.error("1718", "mDLock == null");
            handleConnectResult(false);
            return ;
        }

        activity.showMessage(ResourceUtil.getString(R.string.dlock_connect_loading));
        timeoutHandler.sendEmptyMessageDelayed(TIME_OUT, 30 * 1000);
        BluetoothManager.getInstance().scan(doorLock.devSn);
    }

    private void handleConnectResult(boolean enable) {
        // Every outcome passes through here, so removing the pending timeout first stops a later
        // timeout from reporting a second failure.
        timeoutHandler.removeMessages(TIME_OUT);
        BaseSpotmauActivity activity = activityRef.get();
        if(activity == null) {
            reset();
            return ;
        }

        activity.showLoading();

        if (enable) {
            if (listener != null ) {
                // activityRef is cleared before the listener is called; reset then clears the rest
                // of the session.
                activityRef.clear();
                listener.onEnabledChanged(true);
                connecting = false;
            }
            reset();
        } else {
            // Example: the first scan fails, so the retry dialog shows and connecting becomes
            // true; the user retries, that scan fails as well, and the listener gets false.
            if (!connecting) {
                showConnectFailDialog();
                connecting = true;
            } else {
                activity.showTipToast(R.string.dlock_connect_fail);
                if (listener != null) {
                    listener.onEnabledChanged(false);
                }
                reset();
            }
        }
    }

    @Override
    public void onScanFinish(boolean success) {
        // The success flag is not read. Only onValidated reports success, so a scan that ends
        // without validation counts as a failure.
        handleConnectResult(false);
    }

    @Override
    public void onScanStart() {
        timeoutHandler.removeMessages(TIME_OUT);
    }

    @Override
    public void onConnectFail() {
        handleConnectResult(false);
    }

    @Override
    public void onValidated() {
        handleConnectResult(true);
    }

    @Override
    public void onValidateFail() {
        handleConnectResult(false);
    }

    @Override
    public void onGpsStateChanged(boolean gpsEnabled){
        // A collected activity ends the session; GPS turning on does nothing here.
        final BaseSpotmauActivity activity = activityRef.get();
        if(activity == null) {
            reset();
            return ;
        }

        // GPS off only shows the failure toast and the GPS dialog. The listener is not told
        // and the session is not reset.
        if(!gpsEnabled) {
            activity.showLoading();
            activity.showTipToast(R.string.dlock_connect_fail);
            DeviceMenuHelper.createGpsOffDialog(activity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType,
                                            CustomDialog dialog) {
                    switch (buttonType) {
                        // rightButton has no break, so after opening the location settings it
                        // falls through and also cancels the dialog.
                        case rightButton:
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                        case leftButton:
                            dialog.cancel();
                            break;
                        default:
                            break;
                    }

                }
            }).show();
        }
    }
}
