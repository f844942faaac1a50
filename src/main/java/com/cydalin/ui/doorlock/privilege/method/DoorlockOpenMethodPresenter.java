/*
 * Holds the selected door lock user's info and the lock's latest status, and decides what each tap
 * on the open-method screen does. Every entry point first re-reads the attached view and returns
 * if it is gone. The edit entry points then require an enabled user and a passing checkEditable.
 * If the method is already set they ask the view for an edit/delete menu; otherwise they start the
 * matching edit activity from the stored fragment with the caller's request code. Successful
 * results run onDeleteSuccess to rewrite each row's label, then, except for a head user's
 * password, loadAdapterInfo to pass the info to the fragment's callback.
 */
package com.cydalin.ui.doorlock.privilege.method;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.privilege.method.card.DoorlockSetMcCardActivity;
import com.cydalin.ui.doorlock.privilege.method.fp.DoorlockSetFingerprintActivity;
import com.cydalin.ui.doorlock.privilege.method.pwd.DoorlockSetPwdActivity;

import java.util.List;

public class DoorlockOpenMethodPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, DoorLockOpenMethodContract.DoorLockOpenMethodPresenter>
        implements DoorLockOpenMethodContract.DoorLockOpenMethodView {


    //    编辑完之后要刷新adapter 成员，即调用loadAdapterInfo 进行界面刷新
    private DLockAdapterInfo userInfo;
    /**
     * Last known lock status. It starts from the model's device info and is replaced on each
     * status change; checkEditable refuses edits while it is null.
     */
    private LockStatusResPayload status;
    /**
     * Edit activities are started from this fragment so their results return to its
     * onActivityResult.
     */
    private BaseMvpFragment fragment;
    /**
     * Created on the first delete, then reused.
     */
    private DoorLockDeleteMethodPresenter methodHelper;
    /**
     * Re-read from getView() at the start of each entry point rather than trusted from an earlier
     * call.
     */
    private DoorLockOpenMethodContract.DoorLockOpenMethodPresenter view;
    private static final String TAG = "c";


    public DoorlockOpenMethodPresenter(Intent intent, Bundle bundle, BaseMvpFragment fragment) {
        super(intent);
        if (bundle != null) {
            // Same key the fragment's newInstance uses.
            userInfo = bundle.getParcelable("doorlock_cur_user_info");
        }
        // Without user info the screen cannot work, so the activity is finished and the
        // constructor returns early, leaving status and fragment null.
        if (userInfo == null) {
            Logs.error(TAG, "DoorlockOpenMethodFragment info null err !!! ");
            // the view is not attached yet, so the hosting activity is taken from the fragment
            Activity activity = fragment != null ? fragment.getActivity() : null;
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        status = ((DoorLockOpenMethodModel) model).getDeviceInfo();
        this.fragment = fragment;

    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return createOpenMethodModel(intent);
    }

    protected DoorLockOpenMethodModel createOpenMethodModel(Intent intent) {
        return new DoorLockOpenMethodModel(intent);
    }


    @Override
    public void onDeviceStatusChanged(LockStatusResPayload status, List changedInfos) {
        super.onDeviceStatusChanged(status, changedInfos);
        // Keeps the newest status so the freeze and mode checks in checkEditable use current
        // values.
        this.status = status;
    }

    @Override
    public void onDeleteSuccess() {
        view = getView();
        if (view == null)
            return;
        String isset = ResourceUtil.getString(R.string.doorlock_edit_is_set);
        String unset = ResourceUtil.getString(R.string.doorlock_edit_unset);
        // A row reads set when its list contains the slot id: password and card check id 1,
        // fingerprints check 1 to 3. For example, fpList [1, 3] marks fp1 and fp3 set and fp2
        // unset; a null list counts as unset.
        view.onSelectPassword(userInfo.unlockMethod.pwdList != null && userInfo.unlockMethod.pwdList.contains(1) ? isset : unset);
        view.onMethodSelected(DoorLockOpenMethodContract.Method.fp1, userInfo.unlockMethod.fpList != null && userInfo.unlockMethod.fpList.contains(1) ? isset : unset);
        view.onMethodSelected(DoorLockOpenMethodContract.Method.fp2, userInfo.unlockMethod.fpList != null && userInfo.unlockMethod.fpList.contains(2) ? isset : unset);
        view.onMethodSelected(DoorLockOpenMethodContract.Method.fp3, userInfo.unlockMethod.fpList != null && userInfo.unlockMethod.fpList.contains(3) ? isset : unset);
        view.onDeleteFailed(userInfo.unlockMethod.cardList != null && userInfo.unlockMethod.cardList.contains(1) ? isset : unset);
        // The user's enable flag is applied to every row.
        view.setLoading(userInfo.base.enable);
    }

    @Override
    public void selectMethod(DoorLockOpenMethodContract.Method method) {
        view = getView();
        if (view == null)
            return;

        if (methodHelper == null) {
            // The view's context is cast to BaseMvpActivity, so the screen must be hosted by one.
            methodHelper = new DoorLockDeleteMethodPresenter((BaseMvpActivity) view.getContext(), this);
        }
        methodHelper.deleteByMethod(
                userInfo, method);

    }

    @Override
    public void showMessage(int resultRequestCode) {
        view = getView();
        if (view == null)
            return;
        // A disabled user gets a toast and nothing else; this is checked before the connection and
        // status checks.
        if (!userInfo.base.enable) {
            view.showTipToast(R.string.dlock_privil_edit_enable);
            return;
        }
        if (!checkEditable())
            return;
        // With a password already set, a head user gets the head-specific menu. A user on a lock
        // with no fingerprints goes straight to the password editor, and everyone else gets the
        // edit/delete menu. With no password set, the editor opens directly.
        if (userInfo.unlockMethod.pwdList != null && userInfo.unlockMethod.pwdList.contains(1)) {
            if (userInfo.base.isHead)
                view.handlePasswords(ResourceUtil.getStringArray(R.array.doorlock_userlist_family_head_longclock_x200), DoorLockOpenMethodContract.Method.pwd1);
            else if ((getFingerprintCount() == 0)) {
                showStatus(resultRequestCode);
            } else {
                view.handlePasswords(ResourceUtil.getStringArray(R.array.doorlock_userdeit_pwd), DoorLockOpenMethodContract.Method.pwd1);
            }
        } else {
            showStatus(resultRequestCode);
        }
    }

    @Override
    public void setMethodState(int id, int requestCode) {
        view = getView();
        if (view == null)
            return;
        if (!userInfo.base.enable) {
            view.showTipToast(R.string.dlock_privil_edit_enable);
            return;
        }
        if (!checkEditable())
            return;

        // Ids outside 1 to 3 do nothing. A set slot offers the menu, and an empty one opens the
        // fingerprint editor for that slot.
        switch (id) {
            case 1:
                if (userInfo.unlockMethod.fpList != null && userInfo.unlockMethod.fpList.contains(1)) {
                    view.handlePasswords(ResourceUtil.getStringArray(R.array.doorlock_userdeit_fp), DoorLockOpenMethodContract.Method.fp1);
                } else {
                    showCountMessage(1, requestCode);
                }
                break;
            case 2:
                if (userInfo.unlockMethod.fpList != null && userInfo.unlockMethod.fpList.contains(2)) {
                    view.handlePasswords(ResourceUtil.getStringArray(R.array.doorlock_userdeit_fp), DoorLockOpenMethodContract.Method.fp2);
                } else {
                    showCountMessage(2, requestCode);
                }
                break;
            case 3:
                if (userInfo.unlockMethod.fpList != null && userInfo.unlockMethod.fpList.contains(3)) {
                    view.handlePasswords(ResourceUtil.getStringArray(R.array.doorlock_userdeit_fp), DoorLockOpenMethodContract.Method.fp3);
                } else {
                    showCountMessage(3, requestCode);
                }
                break;
        }
    }

    @Override
    public void showErrorRes(int resultRequestCode) {
        view = getView();
        if (view == null)
            return;
        if (!userInfo.base.enable) {
            view.showTipToast(R.string.dlock_privil_edit_enable);
            return;
        }
        if (!checkEditable())
            return;

        // The card uses slot 1 only.
        if (userInfo.unlockMethod.cardList != null && userInfo.unlockMethod.cardList.contains(1)) {
            view.handlePasswords(ResourceUtil.getStringArray(R.array.doorlock_userdeit_card), DoorLockOpenMethodContract.Method.card1);
        } else {
            showDeleteStep(resultRequestCode);
        }
    }

    @Override
    public void showMethodList() {
        view = getView();
        if (view == null)
            return;
        // After a successful password edit, a head user's screen is closed; others refresh the
        // rows and report the info.
        if (userInfo.base.isHead)
            view.deleteAll();
        else {
            onDeleteSuccess();
            view.loadAdapterInfo(userInfo);
        }
    }

    @Override
    public void dismissLoading() {
        view = getView();
        if (view == null)
            return;
        onDeleteSuccess();
        view.loadAdapterInfo(userInfo);
    }

    @Override
    public void clearSelection() {
        view = getView();
        if (view == null)
            return;
        onDeleteSuccess();
        view.loadAdapterInfo(userInfo);
    }

    /**
     * Same refresh as dismissLoading and clearSelection, callable directly.
     */
    public void reload() {
        view = getView();
        if (view == null)
            return;
        onDeleteSuccess();
        view.loadAdapterInfo(userInfo);
    }


    @Override
    public void showCountMessage(int id, int resultRequestCode) {
        view = getView();
        if (view == null)
            return;
        // The slot id and lock id travel as the extras fp_id and deviceId. Starting from the
        // fragment routes the result to its onActivityResult under resultRequestCode.
        Intent intent = new Intent(view.getContext(), DoorlockSetFingerprintActivity.class);
        intent.putExtra("fp_id", id);
        intent.putExtra("deviceId", ((DoorLockOpenMethodModel) model).getDoorLock().id);
        fragment.startActivityForResult(intent, resultRequestCode);
    }

    @Override
    public void showDeleteStep(int resultRequestCode) {
        view = getView();
        if (view == null)
            return;
        // The card editor receives only the lock id.
        Intent intent = new Intent(view.getContext(), DoorlockSetMcCardActivity.class);
        intent.putExtra("deviceId", ((DoorLockOpenMethodModel) model).getDoorLock().id);
        fragment.startActivityForResult(intent, resultRequestCode);
    }

    @Override
    public void showStatus(int resultRequestCode) {
        view = getView();
        if (view == null)
            return;
        Intent intent = new Intent(view.getContext(), DoorlockSetPwdActivity.class);
        intent.putExtra("deviceId", ((DoorLockOpenMethodModel) model).getDoorLock().id);
        fragment.startActivityForResult(intent, resultRequestCode);
    }


    /**
     * Checks run in order and stop at the first failure, each with its own toast. Without BLE, the
     * lock must not be sleeping and must be reachable remotely; with BLE connected, those two
     * checks are skipped. Then status must exist, freeze must not be 1, and mode must not be 0 or
     * 2.
     */
    private boolean checkEditable() {
        view = getView();
        if (view == null)
            return false;
        if (!isBleConnected()) {
            if (isSleeping()) {
                view.showTipToast(R.string.dlock_manager_sleeping_hint);
                return false;
            }
            if (!isRemoteConnected()) {
                view.showTipToast(R.string.device_offline);
                return false;
            }
        }
        if (status == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return false;
        }
        if (1 == status.freeze) {
            view.showTipToast(R.string.doorlock_already_freezed);
            return false;
        }
        if (0 == status.mode) {
            view.showTipToast(R.string.doorlock_mode_switching_toast);
            return false;
        }
        if (2 == status.mode) {
            view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
            return false;
        }
        return true;
    }

}
