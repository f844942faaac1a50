/*
 * Starts door lock actions that need Bluetooth: it hands the connection to
 * BluetoothLockConnectHelper with a listener, and once that listener reports true it runs the
 * action chosen by openMode. Mode 1 unlocks through UnlockingFragment, using either the saved
 * password or one the user types. Mode 3 opens the Wi-Fi setting screen after a hint dialog. Mode
 * 2 forces a scan without the helper's hint dialogs. Only DoorLockV4 devices are handled.
 */
package com.cydalin.ui.doorlock.connect;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;
import com.cydalin.ui.doorlock.unlock.UnlockingFragment;
import com.cydalin.ui.view.CustomDialog;

/**
 * 门锁密码输入弹窗
 */
public class DoorLockDialogs {

    /**
     * This is the normal entry with reConnect false, so a failed connection reports false and
     * nothing more happens here.
     */
    public static void openLock(Activity activity, DeviceBase device, int openMode) {
        openLockAndConnect(activity, device, openMode, false);
    }

    /**
     * 打开门锁，会先执行蓝牙连接，再打开门锁
     * @param reConnect true时跳过提示弹窗，连接失败时显示重试弹窗
     */
    public static void openLockAndConnect(Activity activity, DeviceBase device, int openMode, boolean reConnect) {
        // Any other device, including null, returns without feedback.
        if (!(device instanceof DoorLockV4)) {
            return;
        }

        // A reconnect skips the mode 3 hint and connects directly.
        if (reConnect) {
            connectBluetooth(activity, device, openMode, reConnect);
            return;
        }

        if (openMode == 2) {
            connectBluetooth(activity, device, openMode, reConnect);
        } else if (openMode == 3) {
            showHintDialog(activity, device, ResourceUtil.getString(R.string.bluetooth_lock_wifi_hint), openMode, reConnect);
        } else {
            connectBluetooth(activity, device, openMode, reConnect);
        }
    }

    /**
     * Only the right button goes on to connect; any other button just closes the dialog.
     */
    private static void showHintDialog(final Activity activity, final DeviceBase device, String
                                        message, final int openMode, final boolean reConnect){
        CustomDialog dialog = DoorLockHelper.showConnectDialog((Context) activity, message);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.cancel();
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    connectBluetooth(activity, device, openMode, reConnect);
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs after a successful connection. Modes other than 1 and 3, such as 2, do nothing further.
     */
    private static void handleLockAction(FragmentActivity activity, DeviceBase device, int openMode) {
        if (openMode == 1) {
            if (DoorLockHelper.checkCanUnlock(activity, device.id)) {
                // A kept, non-empty saved password unlocks straight away; otherwise the user is
                // asked for one first.
                if (DoorLockHelper.isKeepSet(device.id)
                        && !StringUtils.isEmpty(DoorLockHelper.getOpenValue(device.id))) {
                    showUnlockDialog(activity, device, DoorLockHelper.getOpenValue(device.id));
                } else {
                    verifyLock(activity, device);
                }
            }
        } else if (openMode == 3) {//wifi
            ActivityLauncher.openDlockWifiSetting(activity, device.id);
        }
    }

    /**
     * 连接蓝牙
     * @param reConnect true时连接失败显示重试弹窗
     */
    public static void connectBluetooth(final Activity activity, final DeviceBase device, final int openMode
                                        , final boolean reConnect) {
        // A new listener object is created on every call, so setListener always treats it as a
        // change and registers the helper.
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enable) {
                if (enable) {
                    handleLockAction((BaseSpotmauActivity) activity, device, openMode);
                } else {
                    // Only a reconnect offers this dialog, and it passes !reConnect, which is
                    // false. Example: a reConnect true attempt fails and the dialog shows; the
                    // retry runs with false, and if it fails again nothing more is shown.
                    if (reConnect) {
                        showConnectFailDialog(activity, device, openMode, !reConnect);
                    }
                }
            }
        });
        // openMode 2 makes the helper skip its hint dialogs and scan even when the lock is
        // remotely connected. The device is already known to be a DoorLockV4, so the cast holds.
        BluetoothLockConnectHelper.getInstance().connect(activity, (DoorLock)device
                , openMode == 2);
    }

    private static void showConnectFailDialog(final Activity activity, final DeviceBase device, final int openMode, final
                                          boolean reConnect) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.lock_add_bluetooth_fail);
        dialog.setMessage(R.string.lock_add_bluetooth_fail_try);

        dialog.setContentView(R.layout.lock_add_pop_blue_failed);
        dialog.setButtonText(R.string.btn_cancle,
                R.string.lock_add_bluetooth_fail_cancel);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.dismiss();
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    connectBluetooth(activity, device, openMode, reConnect);
                }

            }
        });
        dialog.show();
    }

    /**
     * The input dialog's status is ignored. Its result object is cast to String and used as the
     * password, and activity must be a BaseSpotmauActivity.
     */
    private static void verifyLock(final Activity activity, final DeviceBase device) {
        DoorLockHelper.showInputPwdDialog(activity, device, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object object) {
                handleResult(status, (String)object);
            }

            public void handleResult(int status, String return_p) {
                BaseSpotmauActivity activity1 = (BaseSpotmauActivity)activity;
                /**
                 * 显示开锁dialog
                 */
                showUnlockDialog(activity1, device, return_p);
            }
        });
    }

    private static void showUnlockDialog(final FragmentActivity activity, final DeviceBase device, String password) {
        UnlockingFragment f = UnlockingFragment.newInstance(device.id, password);
        f.setResultCallback(new ResultCallback() {
            @Override
            public void onResultCallback(int action, Object status_) {
                // status_ must be a non-null Integer. Unboxing null for the calls below
                // throws.
                handleResult(action, (Integer) status_);
            }

            public void handleResult(int action, Integer status) {
                // Every code shows the unlock result. The password is asked again only if
                // clearOpenOnError returns true.
                ToastUtils.showShort(activity, DoorLockHelper.getUnlockResultMessage(device.id, status));
                if (DoorLockHelper.clearOpenOnError(device.id, status)) {
                    verifyLock(activity, device);
                }
            }
        });
        // The tag UnlockDialog names the fragment in the activity's support fragment manager.
        f.show(activity.getSupportFragmentManager(), "UnlockDialog");
    }
}
