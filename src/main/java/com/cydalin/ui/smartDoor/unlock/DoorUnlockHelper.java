/*
 * Drives the smart-door unlock flow on screen. A password dialog collects the password, and its
 * result feeds a new unlocking dialog built for the same device. That dialog's status then decides
 * between an open-door hint and a toast. The static methods share no state: everything travels
 * through callbacks and the hosting activity's fragment manager. Unlock error codes are mapped to
 * localized message strings separately, with unlisted codes falling back to a generic
 * unknown-error text.
 */
package com.cydalin.ui.smartDoor.unlock;

import android.app.Activity;
import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.smartDoor.dialog.PasswordInputDialog;
import com.cydalin.ui.smartDoor.fragment.UnlockingDialog;
import com.cydalin.ui.view.CustomDialog;

/**
 * 【智能门锁】门锁操作管理器
 */

public class DoorUnlockHelper {

    /**
     * 创建解锁请求
     * @param deviceId  指定的设备Id
     * @param password  输入的密码
     * @param callback 结果回调
     * @return  进度弹窗，供外部调用，显示等待提示
     */
    public static UnlockingDialog createUnlockRequest(String deviceId, String password, final ResultCallback<String> callback) {
        // The dialog is only built and given the callback here; the caller decides when and where
        // to show it, as showPwdInputDialog does.
        UnlockingDialog rtnDialog = UnlockingDialog.newInstance(deviceId, password);
        rtnDialog.setCallback(callback);
        return rtnDialog;
    }

    /**
     * 创建解锁请求
     * @param activity 当前Activity
     * @param deviceId  指定的设备ID
     * @return  密码输入框
     */
    public static PasswordInputDialog showPwdInputDialog(final Activity activity, final String deviceId) {
        PasswordInputDialog pwdDialog = PasswordInputDialog.newInstance(deviceId);
        // When the password dialog reports back, its data string becomes the password for the
        // unlock dialog; its status argument is not read.
        pwdDialog.setResultCallback(new ResultCallback<String>() {

            @Override
            public void onResultCallback(int status, String data) {
                // The unlock dialog is built and shown under the tag SmartDoorUnlockingFragment
                // only after a password has been returned, so both dialogs target the same
                // deviceId.
                createUnlockRequest(deviceId, data, new ResultCallback<String>() {

                    @Override
                    public void onResultCallback(int status, String data) {
                        // Status 200 is treated as success and shows the door-open hint; any other
                        // status shows data directly as toast text, so failure callbacks are
                        // expected to pass a readable message there.
                        if (status == 200) {
                            showDoorOpenHint(activity);
                        } else {
                            ToastUtils.showShort(activity, data);
                        }
                    }
                }).show(((BaseSpotmauActivity) activity).getSupportFragmentManager(), "SmartDoorUnlockingFragment");
            }
        });
        // The activity must be a BaseSpotmauActivity, since both dialogs are shown through its
        // support fragment manager; any other Activity fails with a ClassCastException at this
        // cast.
        pwdDialog.show(((BaseSpotmauActivity) activity).getSupportFragmentManager(), "SmartDoorInputPwdDialog");
        return pwdDialog;
    }

    /**
     * 获取错误码对应的描述
     * @param errCode   错误码
     * @return  错误描述
     */
    public static String getUnlockErrorMessage(int errCode) {
        // Several codes share one message: 1000 and 11001 both give the device-timeout text, 405
        // and 505 the not-bound text, and 4612, 4623 and 4624 the wrong-password text. Any code
        // not listed, such as 200, reaches default and gets the unknown-error text.
        String rtnStr = null;
        switch (errCode) {
            case 1000:
            case 11001:
                rtnStr = ResourceUtil.getString(R.string.dev_err_dev_timeout);
                break;
            case 405:
            case 505:
                rtnStr = ResourceUtil.getString(R.string.dlock_not_bind_doorlock);
                break;
            case 4601:
                rtnStr = ResourceUtil.getString(R.string.dlock_err_save_power);
                break;
            case 4602:
                rtnStr = ResourceUtil.getString(R.string.dlock_err_admin_pwd_err);
                break;
            case 4603:
                rtnStr = ResourceUtil.getString(R.string.dlock_err_privil_repetition);
                break;
            case 4604:
                rtnStr = ResourceUtil.getString(R.string.dlock_err_privil_full);
                break;
            case 4605:
                rtnStr = ResourceUtil.getString(R.string.doorlock_unlocking_err_nopwd);
                break;
            case 4600:
                rtnStr = ResourceUtil.getString(R.string.sm_unlocking_err_freezed);
                break;

            case 4610:
                rtnStr = ResourceUtil.getString(R.string.dlock_err_pwd_repetition);
                break;
            case 4611:
                rtnStr = ResourceUtil.getString(R.string.dlock_err_pwd_full);
                break;
            // 用户密码错误
            case 4612:
            case 4623:
            case 4624:
                rtnStr = ResourceUtil.getString(R.string.doorlock_unlocking_err_pwderr);
                break;
            case 4619:
                rtnStr = ResourceUtil.getString(R.string.doorlock_unlocking_err_back_locking);
                break;
            case 4620:
                rtnStr = ResourceUtil.getString(R.string.sm_not_remote_unlock);
                break;
            case 4621:
                rtnStr = ResourceUtil.getString(R.string.sm_unlocking_err_privilege_unenable);
                break;
            case 4622:
                rtnStr = ResourceUtil.getString(R.string.sm_unlocking_err_privilege_invalid);
                break;
            case 11005:
                rtnStr = ResourceUtil.getString(R.string.dev_err_user_timeout);
                break;
            case 11002:
                rtnStr = ResourceUtil.getString(R.string.dev_err_offline);
                break;
            case 11000:
                rtnStr = ResourceUtil.getString(R.string.dev_err_running);
                break;
            case 11006:
                rtnStr = ResourceUtil.getString(R.string.dev_err_low_power);
                break;
            default:
                rtnStr = ResourceUtil.getString(R.string.sm_unlocking_err_unknow);
                break;
        }
        return rtnStr;
    }

    /**
     * Shows a modal confirmation that the door opened. setCancelable(false) means back presses and
     * outside taps do not close it, so only the button's callback dismisses it; that callback
     * cancels the dialog whatever button type it reports.
     */
    public static void showDoorOpenHint(Context context) {
        CustomDialog closeDialog = new CustomDialog(context);
        closeDialog.setCancelable(false);
        closeDialog.showSingleButton();
        closeDialog.setMessage(R.string.sm_door_open_hint);
        closeDialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
        closeDialog.setCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.cancel();
            }
        });
        closeDialog.show();
    }
}
