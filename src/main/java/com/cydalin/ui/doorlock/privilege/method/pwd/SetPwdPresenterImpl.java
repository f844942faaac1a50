/*
 * Drives the lock password screen: it checks the old admin password, then adds or edits the lock
 * password. The path is chosen by the lock's protocol version and whether the lock already has an
 * id. Lock data comes from the shared DoorLockManager entry and is updated in place after a
 * successful save. Calls to the lock go through SetPwdModel, and answers come back as
 * ResultCallback result codes. Each code becomes a toast or error on the view, followed by
 * resetting the inputs or finishing the activity. Most methods re-read the view first and stop
 * when it is null.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import com.cydalin.common.json.JsonResult;
import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockInfoResPayload;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;

import java.util.ArrayList;
import java.util.List;

public class SetPwdPresenterImpl extends BaseMvpPresenter<BaseDoorLockPresenter, SetPwdContract.SetPwdView> implements SetPwdContract.SetPwdPresenter {

    /**
     * Cached from getView() at the start of most methods. The result callbacks and
     * finishWithResult use this copy rather than asking again.
     */
    private SetPwdContract.SetPwdView view;
    /**
     * Read from the DoorLockManager singleton when the presenter is built. Successful saves write
     * lock_id, pwdList and cTime straight into it.
     */
    private DLockAdapterInfo lockInfo = DoorLockManager.getInstance().getCurrentLockInfo();
    /**
     * Starts from the lock's isHead flag and is set to false once checkPassword gets code 200, so
     * the view stays in entry mode afterwards.
     */
    private boolean isHead = lockInfo.base.isHead;
    /**
     * Set to true only by a successful addPasswordV2, which leaves the screen open; the activity's
     * back handler then reports RESULT_OK.
     */
    private boolean pwdChanged = false;
    /**
     * Field initializers run only after super(intent) returns, so model is read here after the
     * base constructor. onDeviceStatusChanged replaces this value, and checkFreezeState rejects it
     * while null.
     */
    private LockStatusResPayload lockStatus = ((SetPwdModel) model).getDeviceInfo();

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return createSetPwdModel(intent);
    }

    public SetPwdPresenterImpl(Intent intent) {
        super(intent);
    }

    /**
     * createModel delegates here, and the casts to SetPwdModel throughout rely on the model being
     * this type.
     */
    protected SetPwdModel createSetPwdModel(Intent intent) {
        return new SetPwdModel(intent);
    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload payload, List logs) {
        super.onDeviceStatusChanged(payload, logs);
        lockStatus = payload;
    }

    /**
     * Opens user validation for this lock through ActivityLauncher. The activity passes 1001 and
     * checks for that code in onActivityResult.
     */
    @Override
    public void openAdminAuth(int code) {
        view = getView();
        if (view == null)
            return;

        ActivityLauncher.openDoorlockUserValidate((Activity) view.getContext(),
                ((SetPwdModel) model).getDoorLock().id, code);
    }

    @Override
    public boolean isPwdChanged() {
        return pwdChanged;
    }

    /**
     * True only when pwdList exists and has at least one entry. It decides EDIT over ADD and the
     * reset versus add wording.
     */
    @Override
    public boolean hasPwdList() {
        return lockInfo.unlockMethod.pwdList != null && !lockInfo.unlockMethod.pwdList.isEmpty();
    }

    @Override
    public boolean isHead() {
        return isHead;
    }

    /**
     * Only COAP_V4 locks without a lock id act here. They connect over Bluetooth and, still
     * lacking an id, go to addPassword(null); for a non-V1 lock that runs addPasswordV2, which
     * needs no password. Every other lock waits for submitPassword.
     */
    @Override
    public void loadLockInfo() {
        if (((SetPwdModel) model).getDoorLock().getCoapVer() == DeviceBase.COAP_V4) {
            if (!lockInfo.base.hasLockId()) {
                verifyAdminThenSave(null);
            }
        }
    }

    /**
     * Locks that support offline unlock must connect first, so the save goes through
     * verifyAdminThenSave with the same add or edit choice. Otherwise an existing lock id means
     * editPassword, and no id means addPassword.
     */
    @Override
    public void submitPassword(String pwd) {

        if (supportsOfflineUnlock()) {
            verifyAdminThenSave(pwd);
            return;
        }

        if (lockInfo.base.hasLockId()) {
            editPassword(pwd);
        } else {
            addPassword(pwd);
        }
    }

    /**
     * Refuses to check when there is no view, no known lock status, or the lock is frozen. Code
     * 200 clears isHead and switches the view to entry mode with the reset title. Every other code
     * shows its message and puts the view back in verify mode with empty boxes; 518 also clears
     * the stored lock code.
     */
    @Override
    public void checkPassword(String pwd) {
        view = getView();
        if (view == null)
            return;

        if (!checkFreezeState())
            return;
        view.showMessage(ResourceUtil.getString(R.string.doorlock_setpwd_check_loading));
        ((SetPwdModel) model).verifyAdminPwd(pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String payload) {
                checkPasswordResult(code, payload);
            }

            void checkPasswordResult(int code, String payload) {
                view.showLoading();
                if (code == 200) {
                    isHead = false;
                    view.showMode(false, true);
                    return;
                } else if (code == 518) {
                    view.showTipToast(R.string.doorlock_setpwd_add_fail);
                    ((SetPwdModel) model).clearLockCode();
                } else if (code == 515) {
                    view.showTipToast(R.string.doorlock_already_freezed);
                } else if (code == 505) {
                    view.showError(ResourceUtil.getString(R.string.doorlock_not_bind_doorlock));
                } else if (code == 502) {
                    view.showError(ResourceUtil.getString(R.string.doorlock_mode_conversation_cannot_exc));
                } else {
                    view.showError(ResourceUtil.getString(R.string.doorlock_setpwd_check_fail));
                }
                view.showMode(true, true); //密码验证失败时需要恢复为密码校验模式
            }
        });
    }

    /**
     * COAP_V1 locks add with the entered password; every other version uses addPasswordV2, which
     * takes no password.
     */
    private void addPassword(String pwd) {
        if (((SetPwdModel) model).getDoorLock().getCoapVer() == DeviceBase.COAP_V1) {
            addPasswordV1(pwd);
        } else {
            addPasswordV2();
        }
    }

    private void addPasswordV1(String pwd) {
        view = getView();
        if (view == null)
            return;
        view.showMessage(ResourceUtil.getString(R.string.doorlock_setpwd_add_loading));
        ((SetPwdModel) model).addPassword(pwd, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer payload) {
                addPasswordResult(code, payload);
            }

            // Success needs both code 200 and a payload. The payload becomes lock_id, pwdList
            // becomes a single entry 1, cTime is set to now, and the screen closes with from type
            // 0. For example, code 200 with a null payload skips that branch, matches no case, and
            // shows doorlock_setpwd_unknow. Only 518 and 519 clear the inputs, and 518 also clears
            // the lock code.
            void addPasswordResult(int code, Integer payload) {
                view.showLoading();
                if (code == 200 && payload != null) {
                    lockInfo.base.lock_id = payload;
                    lockInfo.unlockMethod.pwdList = new ArrayList<>(1);
                    lockInfo.unlockMethod.pwdList.add(Integer.valueOf(1));
                    lockInfo.base.cTime = System.currentTimeMillis();
                    finishWithResult(0);
                } else if (code == 515) {
                    view.showTipToast(R.string.doorlock_already_freezed);
                } else {
                    switch (code) {
                        case 502:
                            view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
                            break;
                        case 501:
                            view.showTipToast(R.string.doorlock_setpwd_adding_fail);
                            break;
                        case 518:
                            view.showTipToast(R.string.doorlock_setpwd_add_fail);
                            ((SetPwdModel) model).clearLockCode();
                            view.resetInputs();
                            break;
                        case 519:
                            view.showTipToast(R.string.doorlock_edit_pwd_repetition);
                            view.resetInputs();
                            break;
                        case 520:
                            view.showTipToast(R.string.doorlock_setpwd_full);
                            break;
                        case 1000:
                            view.showTipToast(R.string.doorlock_timeout);
                            break;
                        default:
                            view.showTipToast(R.string.doorlock_setpwd_unknow);
                            break;
                    }
                }
            }
        });
    }

    private void addPasswordV2() {
        view = getView();
        if (view == null)
            return;
        view.showMessage(ResourceUtil.getString(R.string.doorlock_setpwd_add_loading));
        ((SetPwdModel) model).loadPwdList(new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int code, JsonResult payload) {
                addPasswordV2Result(code, payload);
            }

            // On 200 the lock id is taken from the result's pid when a result exists, and
            // pwdChanged is set. The screen stays open, so the back button later returns
            // RESULT_OK. Any other code shows the mapped error and closes the screen.
            public void addPasswordV2Result(int code, JsonResult result) {
                view.showLoading();
                if (code == 200) {
                    view.showTipToast(R.string.dlock_privil_list_add_new_succeed);
                    if (result != null) {
                        lockInfo.base.lock_id = ((LockInfoResPayload) result).pid;
                    }
                    pwdChanged = true;
                } else {
                    showErrorCode(code);
                    ((Activity) view.getContext()).finish();
                }
            }
        });
    }

    /**
     * Sends EDIT when the lock already has passwords and ADD otherwise, using the stored lock_id.
     * The loading text follows the same choice.
     */
    private void editPassword(String pwd) {
        view = getView();
        if (view == null)
            return;
        if (hasPwdList())
            view.showMessage(ResourceUtil.getString(R.string.doorlock_setpwd_reset_loading));
        else
            view.showMessage(ResourceUtil.getString(R.string.doorlock_setpwd_addpwd_loading));
        ((SetPwdModel) model).sendPwdCommand(hasPwdList() ? DoorLockCmdType.EDIT : DoorLockCmdType.ADD,
                pwd, lockInfo.base.lock_id, new ResultCallback<JsonResult>() {
                    @Override
                    public void onResultCallback(int code, JsonResult payload) {
                        editPasswordResult(code, payload);
                    }

                    // Code 200, and every code from a COAP_V1 lock, is handled here and ends with
                    // resetInputs, even after finishWithResult on success. Other versions send
                    // their failures to showErrorCode. For example, a COAP_V1 lock answering 519
                    // shows doorlock_edit_pwd_repetition, while a COAP_V4 lock answering 519 falls
                    // through showErrorCode to the unknown add or reset message.
                    void editPasswordResult(int code, JsonResult result) {
                        view.showLoading();
                        if (code == 200
                                || ((SetPwdModel) model).getDoorLock().getCoapVer() == DeviceBase.COAP_V1) {
                            if (code == 200) {
                                // With no earlier passwords this was an ADD, so pwdList is filled
                                // with a single entry 1 to match. On a reset, the stored lock code
                                // is cleared when the lock's isHead is set. Both cases close with
                                // from type 2.
                                if (!hasPwdList()) {
                                    view.showError(ResourceUtil.getString(R.string.doorlock_setpwd_addpwd_success));
                                    lockInfo.unlockMethod.pwdList = new ArrayList<>(1);
                                    lockInfo.unlockMethod.pwdList.add(Integer.valueOf(1));
                                } else {
                                    if (lockInfo.base.isHead)
                                        ((SetPwdModel) model).clearLockCode();
                                    view.showTipToast(R.string.doorlock_setpwd_rese_success);
                                }
                                finishWithResult(2);
                            } else if (code == 515) {
                                view.showTipToast(R.string.doorlock_already_freezed);
                            } else if (code == 518) {
                                view.showTipToast(R.string.doorlock_setpwd_add_fail);
                                ((SetPwdModel) model).clearLockCode();
                            } else if (code == 502) {
                                view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
                            } else if (code == 519) {
                                view.showTipToast(R.string.doorlock_edit_pwd_repetition);
                            } else {
                                if (!hasPwdList()) {
                                    view.showTipToast(R.string.doorlock_resetpwd_unknow_add);
                                } else {
                                    view.showTipToast(R.string.doorlock_resetpwd_unknow_reset);
                                }
                            }
                            view.resetInputs();
                            return;
                        }
                        showErrorCode(code);
                    }
                });
    }

    /**
     * Returns RESULT_OK with doorlock_from_type, which is 0 after a V1 add and 2 after an add or
     * edit command, then closes the activity. It uses the cached view, so the caller must have set
     * it.
     */
    private void finishWithResult(int from) {
        Intent intent = new Intent();
        intent.putExtra("doorlock_from_type", from);
        ((Activity) view.getContext()).setResult(Activity.RESULT_OK, intent);
        ((Activity) view.getContext()).finish();
    }

    /**
     * Blocks the check while no status has arrived or while freeze equals 1; any other freeze
     * value passes.
     */
    private boolean checkFreezeState() {
        view = getView();
        if (view == null)
            return false;

        if (lockStatus == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return false;
        }
        if (lockStatus.freeze == 1) {
            view.showError(ResourceUtil.getString(R.string.dlock_freeze_wait));
            return false;
        }
        return true;
    }

    /**
     * pwd is final so the anonymous listener can capture it. The listener is set on the shared
     * BluetoothLockConnectHelper before connect starts. When enabled, it repeats the add or edit
     * choice using the lock id at that moment; when not enabled, it closes the screen.
     */
    private void verifyAdminThenSave(final String pwd) {
        view = getView();
        if (view == null)
            return;

        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enable) {
                if (enable) {
                    if (lockInfo.base.hasLockId()) {
                        editPassword(pwd);
                    } else {
                        addPassword(pwd);
                    }
                } else {
                    ((Activity) view.getContext()).finish();
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((SetPwdModel) model).getDoorLock());
    }

    /**
     * Maps device error codes to toasts. 11001 and 1000 share the timeout text, and 4602 also
     * clears the stored lock code. Unknown codes get the add or reset wording, chosen by
     * hasPwdList. As long as a view exists, the inputs are cleared afterwards.
     */
    private void showErrorCode(int code) {
        view = getView();
        if (view == null)
            return;
        if (code == 11001
                || code == 1000) {
            view.showTipToast(R.string.dev_err_dev_timeout);
        } else if (code == 11006) {
            view.showTipToast(R.string.dev_err_low_power);
        } else if (code == 4605) {
            view.showTipToast(R.string.dlock_err_privil_none);
        } else if (code == 4604) {
            view.showTipToast(R.string.dlock_err_privil_full);
        } else if (code == 4603) {
            view.showTipToast(R.string.dlock_err_privil_repetition);
        } else if (code == 4602) {
            view.showTipToast(R.string.dlock_err_admin_pwd_err);
            ((SetPwdModel) model).clearLockCode();
        } else if (code == 4612) {
            view.showTipToast(R.string.dlock_err_pwd_none);
        } else if (code == 4611) {
            view.showTipToast(R.string.dlock_err_pwd_full);
        } else if (code == 4610) {
            view.showTipToast(R.string.dlock_err_pwd_repetition);
        } else if (code == 4601) {
            view.showTipToast(R.string.dlock_err_save_power);
        } else if (code == 4600) {
            view.showTipToast(R.string.dlock_err_freeze);
        } else if (code == 11000) {
            view.showTipToast(R.string.dev_err_running);
        } else if (code == 11005) {
            view.showTipToast(R.string.dev_err_user_timeout);
        } else if (code == 11002) {
            view.showTipToast(R.string.dev_err_offline);
        } else if (code == 11003) {
            view.showTipToast(R.string.dlock_privilege_528);
        } else {
            if (!hasPwdList()) {
                view.showTipToast(R.string.doorlock_resetpwd_unknow_add);
            } else {
                view.showTipToast(R.string.doorlock_resetpwd_unknow_reset);
            }
        }
        view.resetInputs();
    }
}
