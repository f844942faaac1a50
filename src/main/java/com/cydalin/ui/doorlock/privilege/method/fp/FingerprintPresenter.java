/*
 * Runs the fingerprint enrollment flow for the current lock between the activity's View and
 * FingerprintModel. startEnroll checks the device state, then either sends commands over a remote
 * connection or connects over Bluetooth first, creating a lock-side user when the lock has no id.
 * Lock replies come back as callbacks: progress payloads are posted to the main thread as scan
 * counts, final results update the cached fingerprint list and lock id, and error codes are mapped
 * to messages. Shared flags tie this to cancelEnroll: busy marks a pending command, ignoreCallback
 * drops the reply that arrives after a cancel, and succeeded makes the exit return RESULT_OK.
 */
package com.cydalin.ui.doorlock.privilege.method.fp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResPayload;
import com.cydalin.spotmau.dev.door.bean.CMFingerProInfoReqPayload;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockInfoResPayload;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述 开门方式指纹设置页面数据逾辑处理类
 */
public class FingerprintPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, FingerprintContract.View> implements FingerprintContract.Presenter {

    private static final String logTag = "c";
    /**
     * Refreshed from getView at each entry point; the callbacks below use this cached copy.
     */
    private FingerprintContract.View view;

    /**
     * Read by checkDeviceReady. Seeded from the model in the constructor and replaced on every
     * status push.
     */
    private LockStatusResPayload lockStatus;
    private int fpId;
    /**
     * Set by cancelEnroll so that the next reply from getFingerprintIndex or submitFingerprint is
     * discarded once and the flag cleared.
     */
    private boolean ignoreCallback;
    /**
     * True while the lock is expected to answer an index or enrollment request. In that state
     * cancelEnroll removes the fingerprint before leaving.
     */
    private boolean busy;
    private boolean succeeded; // 标记是否已经操作成功，退出的时候需要提示。

    private DLockAdapterInfo lockInfo;
    /**
     * Moves progress and error handling from the command callback onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FingerprintPresenter(Intent argument) {
        super(argument);
        lockInfo = DoorLockManager.getInstance().getCurrentLockInfo();
        // fpId defaults to 1 when the extra is missing, matching the activity's own default.
        fpId = argument.getIntExtra("fp_id", 1);
        lockStatus = ((FingerprintModel) model).getDeviceInfo();
    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload statusInfo, List assistantInfos) {
        super.onDeviceStatusChanged(statusInfo, assistantInfos);
        lockStatus = statusInfo;
    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent argument) {
        return createFingerprintModel(argument);
    }

    protected FingerprintModel createFingerprintModel(Intent argument) {
        return new FingerprintModel(argument);
    }

    @Override
    public void openEditPage(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }
        // The activity receives the result in onActivityResult with this request code.
        ActivityLauncher.openDoorlockUserValidate((Activity) view.getContext(), ((FingerprintModel) model).getDoorLock().id, requestCode);
    }

    @Override
    public void startEnroll() {
        view = getView();
        if (view == null) {
            return;
        }
        if (!checkDeviceReady()) {
            return;
        }

        // busy and the scan animation start here only when a command is about to be sent directly.
        // On the Bluetooth path, enrollFingerprint sets busy later and createLockAndEnroll starts
        // the animation itself.
        if (isRemoteConnected() || lockInfo.base.hasLockId()) {
            busy = true;
            view.startScanAnimation();
        }
        // Over a remote connection, a lock without an id only saves the slot index, and a lock
        // with an id gets the fingerprint enrolled. Otherwise the Bluetooth connection decides, in
        // checkPermissionAndEnroll.
        if (isRemoteConnected()) {
            if (!lockInfo.base.hasLockId()) {
                saveFingerprintIndex();
            } else {
                enrollFingerprint(fpId);
            }
        } else {
            checkPermissionAndEnroll();
        }
    }

    @Override
    public void cancelEnroll() {
        view = getView();
        if (view == null) {
            return;
        }
        final BaseSpotmauActivity activity = (BaseSpotmauActivity) view.getContext();

        // A pending command is undone first and its reply ignored. The removal callback clears
        // busy and calls cancelEnroll again, which then takes one of the finishing branches.
        if (busy) {
            ignoreCallback = true;
            view.stopScanAnimation();
            view.showMessage(ResourceUtil.formatString(R.string.dlock_card_cancel_loading, ResourceUtil.getString(R.string.doorlock_edit_mode_fp)));
            // The lock id is passed only when isFirmwareSupported is false; otherwise -1 is
            // passed.
            int originId = !isFirmwareSupported() ? lockInfo.base.lock_id : -1;
            ((FingerprintModel) model).removeFingerprint(originId, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String data) {
                    view.showLoading();
                    busy = false;
                    cancelEnroll();
                }
            });

        } else if (succeeded) {
            // RESULT_OK with the "mark" extra is returned after any successful save, user creation
            // or completed scan set succeeded.
            Intent intent = new Intent();
            intent.putExtra("mark", true);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            activity.finish();
        }
    }

    /**
     * 直接提交新建
     */
    private void saveFingerprintIndex() {
        ((FingerprintModel) model).getFingerprintIndex(fpId, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer data) {
                if (ignoreCallback) {
                    ignoreCallback = false;
                    return;
                }
                busy = false;
                if (code == 200) {
                    // On success the cached list is replaced by one holding only this slot. Later
                    // enrollFingerprint calls therefore pass isAdd false for fpId.
                    lockInfo.unlockMethod.fpList = new ArrayList<Integer>(3);
                    lockInfo.unlockMethod.fpList.add(fpId);
                    onFingerprintSaved(data);
                } else {
                    showErrorCode(code, null);
                }
            }
        });
    }

    /**
     * 先创建锁端用户，再录入指纹
     */
    private void createLockAndEnroll() {
        view = getView();
        if (view == null) {
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_add_new_loading));
        ((FingerprintModel) model).getDoorLock().queryAuthTicket(new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int code, JsonResult data) {
                view.showLoading();
                if (code == 200) {
                    succeeded = true;
                    view.showTipToast(R.string.dlock_privil_list_add_new_succeed);
                    // When isFirmwareSupported is false, the new pid from the reply becomes the
                    // lock id used by the enrollment command that follows.
                    if (!isFirmwareSupported() && data != null) {
                        lockInfo.base.lock_id = ((LockInfoResPayload) data).pid;
                    }
                    enrollFingerprint(fpId);
                    view.startScanAnimation();
                } else {
                    showErrorCode(code, data);
                    // showErrorCode has already set the error text. 701 also reports the wait in
                    // whole minutes, at least 1: 45 seconds gives 1, 150 gives 2. Any failure then
                    // closes the activity.
                    if (code == 701) {
                        final AttrsResPayload statusInfo = (AttrsResPayload) data;
                        int sec = statusInfo.remain_time;
                        int min = sec / 60;
                        if (min == 0) min = 1;
                        view.showError(ResourceUtil.formatString(R.string.dlock_privilege_701, min));
                    } else {
                        view.showTipToast(R.string.dlock_privil_list_add_new_err);
                    }
                    ((Activity) view.getContext()).finish();
                }
            }
        });
    }

    /**
     * 注册指纹
     */
    private void enrollFingerprint(final int fpId) {
        busy = true;
        final boolean addFlag;
        // A new add is sent when the slot is not in the cached list. For example, with fpList [1,
        // 3], fpId 2 adds and fpId 3 edits. The flag is final because the callback reads it after
        // the reply.
        if (lockInfo.unlockMethod.fpList == null || lockInfo.unlockMethod.fpList.isEmpty() || !lockInfo.unlockMethod.fpList.contains(fpId)) {
            addFlag = true;
        } else {
            addFlag = false;
        }

        ((FingerprintModel) model).submitFingerprint(addFlag, fpId, lockInfo.base.lock_id, new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int code, JsonResult data) {
                if (ignoreCallback) {
                    ignoreCallback = false;
                    return;
                }
                // A CMFingerProInfoReqPayload reply is an intermediate scan report; any other
                // reply ends the command.
                if (data instanceof CMFingerProInfoReqPayload) {
                    handleProgress(code, data);
                } else {
                    handleEnrollResult(addFlag, fpId, code, data);
                }
            }
        });
    }


    private void handleProgress(final int code, final JsonResult data) {
        if (code == 200) {
            CMFingerProInfoReqPayload cmFingerProInfoResPayload = (CMFingerProInfoReqPayload) data;
            // Field c is passed as the scans done and field a as the total; when they match,
            // enrollment is complete. Example: a 4 and c 4 makes the view show 0 remaining and the
            // success state, and succeeded is set.
            final int fingerId = cmFingerProInfoResPayload.a;
            final int fingerCount = cmFingerProInfoResPayload.c;
            Logs.debug(logTag, "amount==:" + fingerId + " --count===" + fingerCount);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.onEnrollProgress(fingerCount, fingerId);
                    if (fingerCount == fingerId) {
                        succeeded = true;
                    }
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorCode(code, data);
                }
            });

        }
    }

    private void handleEnrollResult(boolean addFlag, int fpId, int code, JsonResult data) {
        busy = false;
        if (code == 200) {
            // Only a new add is appended, so an edit leaves the cached list as it was.
            if (addFlag) {
                if (lockInfo.unlockMethod.fpList == null) {
                    lockInfo.unlockMethod.fpList = new ArrayList<Integer>();
                }
                lockInfo.unlockMethod.fpList.add(fpId);
            }

            // With fingerprints counted, the view shows the final progress image. With none, the
            // save-only path runs with -1, which keeps the current lock id.
            if (getFingerprintCount() > 0) {
                succeeded = true;
                view.onEnrollResult(true);
            } else {
                onFingerprintSaved(-1);
            }
        } else {
            showErrorCode(code, data);
        }
    }

    /**
     * 蓝牙连接门锁后录入指纹
     */
    private void checkPermissionAndEnroll() {
        view = getView();
        if (view == null) {
            return;
        }
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enable) {
                // Once the Bluetooth connection is on, a lock without an id first gets a lock-side
                // user; if the connection turns off, the screen closes.
                if (enable) {
                    if (!lockInfo.base.hasLockId()) {
                        createLockAndEnroll();
                    } else {
                        enrollFingerprint(fpId);
                    }
                } else {
                    ((Activity) view.getContext()).finish();
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((FingerprintModel) model).getDoorLock());
    }

    /**
     * 检查设备当前状态
     */
    private boolean checkDeviceReady() {
        view = getView();
        if (view == null) {
            return false;
        }
        // Checks run in order and stop at the first failure, each with its own message: no
        // connection of any kind, no status yet, frozen lock, mode 0, then mode 2.
        if (!isLocalConnected() && !isBleConnected() && !isRemoteConnected()) {
            view.showError(ResourceUtil.getString(R.string.device_offline));
            return false;
        }

        if (lockStatus == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return false;
        }

        if (lockStatus.freeze == 1) {
            view.showError(ResourceUtil.getString(R.string.dlock_freeze_wait));
            return false;
        }

        if (lockStatus.mode == 0) {
            view.showError(ResourceUtil.getString(R.string.doorlock_mode_switching_toast));
            return false;
        }

        if (lockStatus.mode == 2) {
            view.showError(ResourceUtil.getString(R.string.doorlock_mode_conversation_cannot_exc));
            return false;
        }

        return true;
    }

    /**
     * 保存指纹成功后调用
     *
     * @param data 保存指纹结果
     */
    private void onFingerprintSaved(Integer data) {
        // Only a positive value replaces the lock id, so -1 from handleEnrollResult leaves it
        // unchanged.
        if (data > 0) {
            lockInfo.base.lock_id = data;
        }
        succeeded = true;
        // false keeps the hint layout rather than the progress icon.
        view.onEnrollResult(false);
    }

    /**
     * 错误码匹配
     *
     * @param code 错误码
     * @param data 错误返回payload
     */
    private void showErrorCode(int code, JsonResult data) {
        view = getView();
        if (view == null) {
            return;
        }
        // Most cases pair a three-digit code with a larger code that maps to the same message.
        // Unknown codes get a generic add-failed message.
        switch (code) {
            case 501:
            case 11000:
                view.onEnrollError(ResourceUtil.getString(R.string.doorlock_delet_open_err_501));
                break;
            case 502:
            case 4601:
                view.onEnrollError(ResourceUtil.getString(R.string.doorlock_delet_open_err_502));
                break;
            case 503:
            case 11004:
                view.onEnrollError(ResourceUtil.getString(R.string.doorlock_add_open_err_503));
                break;
            case 515:
            case 4600:
                view.onEnrollError(ResourceUtil.getString(R.string.doorlock_delet_open_err_515));
                break;
            case 518:
            case 4602:
                view.onEnrollError(ResourceUtil.getString(R.string.doorlock_delet_open_err_518));
                ((FingerprintModel) model).clearLockCode();
                break;
            case 519:
            case 4613:
                view.onEnrollError(ResourceUtil.formatString(R.string.doorlock_add_open_err_519, ResourceUtil.getString(R.string.doorlock_edit_mode_fp)));
                break;
            case 520:
            case 4604:
                view.onEnrollError(ResourceUtil.getString(R.string.dlock_privilege_520));
                break;
            case 522:
            case 4605:
                view.onEnrollError(ResourceUtil.getString(R.string.dlock_privilege_522));
                break;
            case 524:
            case 11005:
                view.onEnrollError(ResourceUtil.formatString(R.string.dlock_privilege_524, ResourceUtil.getString(R.string.dlock_fp_id)));
                break;
            case 527:
                view.onEnrollError(ResourceUtil.getString(R.string.dlock_privilege_527));
                break;
            case 528:
            case 11003:
                view.onEnrollError(ResourceUtil.getString(R.string.dlock_privilege_528));
                break;
            case 701: {
                // The wait is shown in minutes rounded down, at least 1, and data must be an
                // AttrsResPayload here.
                final AttrsResPayload statusInfo = (AttrsResPayload) data;
                int sec = statusInfo.remain_time;
                int min = sec / 60;
                if (min == 0) min = 1;
                view.onEnrollError(ResourceUtil.formatString(R.string.dlock_privilege_701, min));
            }
            break;
            case 702:
                view.onEnrollError(ResourceUtil.getString(R.string.dlock_privilege_702));
                break;
            case 11006:
                view.onEnrollError(ResourceUtil.getString(R.string.dev_err_low_power));
                break;
            case 1000:
            case 11001:
                view.onEnrollError(ResourceUtil.getString(R.string.doorlock_add_open_err_1000));
                break;
            default:
                view.onEnrollError(ResourceUtil.formatString(R.string.doorlock_delet_open_err_500, ResourceUtil.getString(R.string.dlock_fp_add)));
                break;
        }
    }

}
