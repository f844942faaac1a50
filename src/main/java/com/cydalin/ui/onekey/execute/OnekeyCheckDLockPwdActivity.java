/*
 * Asks for a door lock password, checks the lock's state and the user's binding on the lock, then
 * fetches a lock code and returns it to the caller. Each password change from the input view runs
 * verifyPassword. That method may call checkUserPrivilege, which looks up the user and sets the
 * permission flags, and then sendPassword. On success, finishWithResult returns
 * "doorlock_cur_user_id" and "pwd" with RESULT_OK. After the first lookup the flags are reused on
 * later attempts. They are looked up again only after the user comes back from the door lock
 * settings screen.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV1;
import com.cydalin.spotmau.dev.door.DoorLockV2;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.doorlock.view.DoorlockInputPwdView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;

public class OnekeyCheckDLockPwdActivity extends BaseSpotmauActivity {

    private DoorLock doorLock;
    private DoorlockInputPwdView passwordView;
    /**
     * userId comes from the intent (-1 if absent) and is matched against lock users. currentUserId
     * is the lock-side id found by that match; it is sent to fetchLockCode and returned to the
     * caller.
     */
    private int userId;
    private int currentUserId;
    /**
     * Can stay null until the async status query answers; while it is null the state checks in
     * verifyPassword are skipped.
     */
    private LockStatusResPayload lockStatus;

    /**
     * These flags start true, so sendPassword passes them unchanged when no user lookup runs. A
     * successful lookup overwrites all three.
     */
    private boolean remoteUnlockAllowed = true;
    private boolean passwordAvailable = true;
    private boolean privilegeEnabled = true;
    private boolean needsUserLookup = true;
    private String password;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_check_pwd;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        if (!loadDeviceFromIntent()) {
            // Finishes before any view is bound, so the rest of initData never runs without a door
            // lock.
            finish();
            return;
        }

        CustomTitlebar titlebarView = (CustomTitlebar) findViewById(R.id.tb_onekey_checkpwd_title);
        titlebarView.showBackAndTitle(ResourceUtil.getString(R.string.onekey_check_pwd_title));
        titlebarView.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View v) {
                if (btn == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        passwordView = (DoorlockInputPwdView) findViewById(R.id.dp_onekey_checkpwd_input);
        passwordView.setOnPasswordChangeListListener(new CustomGridPasswordView.OnPasswordChangeListener() {
            @Override
            public void onPasswordChanged(String passwordString) {
                verifyPassword(passwordString);
            }
        });

        // The second hint is shown only when the firmware is not supported, which is also the case
        // that needs the user lookup.
        passwordView.setTexts(
                ResourceUtil.getString(R.string.onekey_check_pwd_hint_1),
                doorLock.isFirmwareSupported() ? null : ResourceUtil.getString(R.string.onekey_check_pwd_hint_2)
        );
    }

    private boolean loadDeviceFromIntent() {
        String deviceId = getIntent().getStringExtra("deviceId");
        // The extra keys here are "deviceId" and "userId".
        userId = getIntent().getIntExtra("userId", -1);

        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        if (deviceBase == null || !(deviceBase instanceof DoorLock)) {
            return false;
        }

        doorLock = (DoorLock) deviceBase;
        // Uses the cached status first. If it is missing, the query runs in the background and the
        // method still returns true at once, so a password entered before the reply is checked
        // without lockStatus.
        lockStatus = (LockStatusResPayload) doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus());
        if (lockStatus == null) {
            doorLock.queryRealTimeStatusPayloadNow(new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    // Only a 200 reply stores the status; any other code leaves lockStatus null.
                    if (code == 200) {
                        lockStatus = (LockStatusResPayload) data;
                    }
                }
            });
        }
        return true;
    }

    private void verifyPassword(String passwordString) {
        // The connection check comes first, so an offline lock is reported before any status or
        // user check.
        if (!doorLock.isRemoteConnected()) {
            showTipToast(R.string.device_offline);
            return;
        }
        if (lockStatus != null) {
            // The mode and freeze values are checked in this order, and the first match stops with
            // its own message.
            if (lockStatus.mode == 2) {
                showError(ResourceUtil.getString(R.string.dlock_err_save_power));
                return;
            }
            if (lockStatus.mode == 0) {
                showError(ResourceUtil.getString(R.string.doorlock_mode_switching_toast));
                return;
            }
            if (lockStatus.freeze == 1) {
                showTipToast(R.string.doorlock_already_freezed);
                return;
            }
        }
        showMessage(ResourceUtil.getString(R.string.doorlock_uservalidate_ing));
        // The lookup runs only while needsUserLookup is true and the firmware is not supported.
        // Otherwise the password goes straight to sendPassword with the current flags.
        if (needsUserLookup && !doorLock.isFirmwareSupported()) {
            checkUserPrivilege(passwordString);
        } else {
            sendPassword(passwordString);
        }
    }

    private void sendPassword(String passwordString) {
        // Checked in this order, so when several flags are false the lowest local code (5001, then
        // 5002, then 5003) is the one reported.
        if (!remoteUnlockAllowed) {
            showErrorMessage(5001);
            return;
        }
        if (!passwordAvailable) {
            showErrorMessage(5002);
            return;
        }
        if (!privilegeEnabled) {
            showErrorMessage(5003);
            return;
        }


        doorLock.fetchLockCode(currentUserId, passwordString, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                // On 200 the returned data is kept as the lock code and the screen closes with a
                // result; any other code goes to showErrorMessage.
                if (code == 200) {
                    showLoading();
                    password = (String) data;
                    finishWithResult(true);
                } else {
                    showErrorMessage(code);
                }
            }
        });

    }

    private void checkUserPrivilege(final String passwordString) {
        // Only DoorLockV2 and DoorLockV1 have a lookup here. V2 matches users by bind_user_id; V1
        // matches them by a string user_id.
        if (doorLock instanceof DoorLockV2) {
            DoorLockManager.getInstance().getLockUsers(null, ((DoorLockV2) doorLock).id, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handleResult(code, (ArrayList<DlockUserInfo>) data);
                }

                public void handleResult(int code, ArrayList<DlockUserInfo> list) {
                    boolean found = false;
                    if (code == 200 && list != null && !list.isEmpty()) {
                        for (DlockUserInfo info : list) {
                            // The first user whose bind_user_id equals userId wins, and the loop
                            // stops there.
                            if (info.bind_user_id == userId) {
                                found = true;
                                currentUserId = info.user_id;
                                // For V2, remote unlock depends on the lock status; a null status
                                // counts as allowed. For example, remote_unlock 0 sets the flag
                                // false, which leads to 5001.
                                remoteUnlockAllowed = (lockStatus == null || lockStatus.remote_unlock == 1);
                                passwordAvailable = (info.pwd_count > 0);
                                privilegeEnabled = true;
                                // Cleared so that later attempts skip the lookup and reuse the
                                // flags set above.
                                needsUserLookup = false;
                                break;
                            }
                        }
                    }
                    if (found) {
                        sendPassword(passwordString);
                    } else {
                        // A 200 reply with no matching user gives 5004. A failed request, whose
                        // list is never scanned, gives 5005.
                        if (code == 200) {
                            showErrorMessage(5004);
                        } else {
                            showErrorMessage(5005);
                        }
                    }
                }
            });
        } else if (doorLock instanceof DoorLockV1) {
            DoorLockManager.getInstance().getUserPrivileges(null, ((DoorLockV1) doorLock).id, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handleResult(code, (ArrayList<DlockUserPrivilegeInfo>) data);
                }

                public void handleResult(int code, ArrayList<DlockUserPrivilegeInfo> list) {
                    boolean found = false;
                    if (code == 200 && list != null && !list.isEmpty()) {
                        for (DlockUserPrivilegeInfo info : list) {
                            // V1 stores user_id as text, so it is compared with userId's decimal
                            // form; for example, userId 42 matches "42". Empty ids are skipped.
                            if (!TextUtils.isEmpty(info.user_id) && info.user_id.equals("" + userId)) {
                                found = true;
                                // For V1, the privilege id becomes the lock-side user id that is
                                // sent with the password.
                                currentUserId = info.privil_id;
                                remoteUnlockAllowed = info.remote_unlock;
                                passwordAvailable = (info.pwd_id != null && !info.pwd_id.isEmpty());
                                privilegeEnabled = info.enable;
                                needsUserLookup = false;
                                break;
                            }
                        }
                    }
                    if (found) {
                        sendPassword(passwordString);
                    } else {
                        if (code == 200) {
                            showErrorMessage(5004);
                        } else {
                            showErrorMessage(5005);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the stored code and the input so the user must type again. The local codes 5001–5005
     * and the codes reported by the lock map to messages, and any code not listed gets the generic
     * unlock password error.
     */
    private void showErrorMessage(int code) {
        password = null;
        passwordView.clear();
        showLoading();
        switch (code) {
            case 1000:
                showError(ResourceUtil.getString(R.string.dev_err_dev_timeout));
                break;
            case 501:
                showError(ResourceUtil.getString(R.string.dev_err_running));
                break;
            case 502:
                showError(ResourceUtil.getString(R.string.dlock_err_save_power));
                break;
            case 515:
                showError(ResourceUtil.getString(R.string.doorlock_already_freezed));
                break;
            case 518:
                showError(ResourceUtil.getString(R.string.dlock_err_unlocking_pwd_err));
                break;
            case 5002:
                showTipToast(R.string.onekey_check_no_pwd);
                break;
            case 5004:
                showTipToast(R.string.onekey_check_bind_empty);
                break;
            case 5005:
                showTipToast(R.string.onekey_check_bind_err);
                break;
            case 5003:
                showTipToast(R.string.onekey_check_pwd_519);
                break;
            case 5001:
                // V1 locks get a toast only; other locks get a dialog that can open the door lock
                // settings.
                if (doorLock instanceof DoorLockV1) {
                    showTipToast(R.string.onekey_check_open_remote_unlocking);
                } else {
                    showRemoteUnlockDialog();
                }
                break;
            default:
                showError(ResourceUtil.getString(R.string.dlock_err_unlocking_pwd_err));
                break;
        }
    }

    /**
     * The caller reads the result from "doorlock_cur_user_id" and "pwd".
     */
    private void finishWithResult(boolean success) {
        if (!success) {
            finish();
        }
        Intent intent = new Intent();
        intent.putExtra("doorlock_cur_user_id", currentUserId);
        intent.putExtra("pwd", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    //远程解锁尚未开启
    private void showRemoteUnlockDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(ResourceUtil.getString(R.string.onekey_check_open_remote_unlocking));
        dialog.setButtonTexts(
                ResourceUtil.getString(R.string.common_cancel),
                ResourceUtil.getString(R.string.onekey_check_button_set)
        );
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType btn, CustomDialog dialog) {
                switch (btn) {
                    case rightButton:
                        openDoorlockSettings();
                        // falls through to close the dialog
                    case leftButton:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void openDoorlockSettings() {
        // Request code 1001 is the one onActivityResult checks for.
        ActivityLauncher.openDoorlockInfoForResult(this, doorLock.id, DoorlockSettingType.from_config.ordinal(), "门锁配置", 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whatever resultCode the settings screen returns. It re-reads the cached status and
        // forces a new lookup, so a remote unlock setting changed there is picked up on the next
        // attempt.
        if (requestCode == 1001) {
            lockStatus = (LockStatusResPayload) doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus());
            needsUserLookup = true;
        }
    }
}
