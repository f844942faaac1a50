/*
 * Drives an edit screen for one door-lock user privilege by holding the stored lock-user record
 * plus a working copy, pushing their formatted fields to the view and recording edits returned
 * from pickers and other pages. Mode, time range and back-locking edits go to the copy, while ID,
 * nickname and binding text are read from the stored record. submit runs device-state and input
 * checks and sends the copy through the model; only a 200 result copies mode, time list and
 * back-locking into the stored record and closes the page with a result intent. Delete and unbind
 * also go through the model, each with its own result-code handling. Most view-facing methods
 * first refetch the view and do nothing if it is gone.
 */
package com.cydalin.ui.doorlock.privilege.edit.v1;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.privilege.edit.DoorlockPrivilegeEditPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoorLockPrivilegeEditPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, DoorlockUserEditContract.View> implements DoorlockUserEditContract.Presenter {

    /**
     * Refreshed from getView() at the start of most public methods; the anonymous callbacks and
     * private helpers read whatever value was set last.
     */
    private DoorlockUserEditContract.View view;

    /**
     * Registered with DoorLockManager as the current lock info; ID, nickname and binding text are
     * read from it, and applyChanges writes accepted edits back into it.
     */
    private DLockAdapterInfo adapterInfo;

    /**
     * 用于用户编辑的数据
     */
    private DLockAdapterInfo editInfo;

    /**
     * 开始时间
     */
    private long beginTime = -1;

    /**
     * 结束时间
     */
    private long endTime = -1;

    /**
     * 是否有修改的内容
     */
    private boolean changed = false;

    /**
     * 为 true 时使用新建的用户信息
     */
    private boolean fromOtherPage = false;

    /**
     * 设备状态
     */
    private LockStatusResPayload deviceStatus;

    /**
     * Delegates to createEditModel, whose return type is DoorlockPrivilegeEditPresenter; every
     * cast of model in this class depends on a subclass override keeping that type.
     */
    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return createEditModel(intent);
    }

    /**
     * 创建编辑页面的Presenter
     */
    public DoorLockPrivilegeEditPresenter(Intent intent) {
        super(intent);

        // Starts from the manager's current lock info; when from_type is true or there is none, a
        // fresh empty record is created and registered as current, so the manager and this
        // presenter share one object.
        adapterInfo = DoorLockManager.getInstance().getCurrentLockInfo();
        fromOtherPage = intent.getBooleanExtra("from_type", false);
        if (fromOtherPage || adapterInfo == null) {
            adapterInfo = new DLockAdapterInfo();
            DoorLockManager.getInstance().setCurrentLockInfo(adapterInfo);
        }

        // Mode, time and back-locking edits are made on this clone; the stored record only
        // receives them in applyChanges after a 200 save result.
        editInfo = adapterInfo.clone();
        // With no time list yet, a one-entry default is made covering the next 24 hours (24 * 60 *
        // 60 * 1000 = 86,400,000 ms after now), so the time-range code always has an entry 0 to
        // read and write.
        if (editInfo.time.auth_timeList == null) {
            editInfo.time.auth_timeList = new ArrayList<>(1);
            DlockPrivilegeTimeInfo timeInfo = new DlockPrivilegeTimeInfo();
            timeInfo.begin_time = System.currentTimeMillis();
            timeInfo.end_time = timeInfo.begin_time + 24 * 60 * 60 * 1000;
            editInfo.time.auth_timeList.add(timeInfo);
        }
        // The first entry seeds the fields shown by the time-range views; the time-range code only
        // reads and edits entry 0.
        beginTime = editInfo.time.auth_timeList.get(0).begin_time;
        endTime = editInfo.time.auth_timeList.get(0).end_time;
        // 初始化状态
        deviceStatus = ((DoorlockPrivilegeEditPresenter) model).getDeviceInfo();
    }

    protected DoorlockPrivilegeEditPresenter createEditModel(Intent intent) {
        return new DoorlockPrivilegeEditPresenter(intent);
    }

    /**
     * Keeps the latest pushed status so checkCanSave judges freeze flag and mode on current data.
     */
    @Override
    public void onDeviceStatusChanged(LockStatusResPayload status, List fields) {
        super.onDeviceStatusChanged(status, fields);
        this.deviceStatus = status;
    }

    @Override
    public DLockAdapterInfo getAdapterInfo() {
        return adapterInfo;
    }

    @Override
    public void loadData() {
        // ID, nickname and binding come from the stored record; mode, time and back-locking come
        // from the working copy.
        view = getView();
        if (view == null) {
            return;
        }

        // ID
        view.setIdText(getLockIdText());

        // 昵称
        view.setNicknameText(getNicknameText());

        // 绑定信息
        view.setBindText(getBindText());

        // 时间
        switch (editInfo.time.auth_type) {
            // TIME displays the range in beginTime and endTime rather than the list entry;
            // onTimeRangeSelected keeps both equal.
            case ALWAYS: // always
                view.showOffMode();
                break;
            case COUNT: //once
                view.showOnlyMode();
                break;

            case TIME: //time
                view.showTimeRange(formatTime(beginTime), formatTime(endTime));
                break;
            // Any other type leaves the mode area as it is.
            default:
                break;
        }

        // 门闭
        view.setBackLockingChecked(isBackLocking());

        // 删除按钮
        view.setDeleteVisible(editInfo.base.hasLockId());
    }

    @Override
    public void submit() {
        view = getView();
        if (view == null) {
            return;
        }

        // Checks run as device state, then ID, then time range; each failure shows a toast and
        // stops before the loading message or any request.
        if (!checkCanSave()) {
            return;
        }

        // 校验ID
        if (!adapterInfo.base.hasLockId()) {
            view.showTipToast(R.string.doorlock_edit_add_err);
            return;
        }

        // 校验时间
        if (editInfo.time.auth_type == DLockAuthTimeInfo.DLockAuthType.TIME) {
            // Only entry 0 is validated; an equal start and end passes, while a start one
            // millisecond after the end is refused.
            DlockPrivilegeTimeInfo timeInfo = editInfo.time.auth_timeList.get(0);
            if (timeInfo.begin_time > timeInfo.end_time) {
                view.showTipToast(R.string.doorlock_edit_time_error1);
                return;
            }
        }

        view.showMessage(ResourceUtil.getString(R.string.doorlock_edit_loading));
        ((DoorlockPrivilegeEditPresenter) model).updatePrivilege(editInfo, new ResultCallback() {
            // Every outcome first calls showLoading and then maps the code to a toast; only 200
            // applies the edits and closes the page, any other code leaves the page open with the
            // edits intact.
            public void handleResult(int i, JsonResult result) {
                view.showLoading();
                switch (i) {
                    case 200: {
                        view.showTipToast(R.string.doorlock_save_success);
                        applyChanges();
                    }
                    break;

                    case 1000: {
                        view.showTipToast(R.string.doorlock_timeout);
                    }
                    break;

                    case 519: {
                        view.showTipToast(R.string.doorlock_edit_pwd_repetition);
                    }
                    break;

                    case 502: {
                        view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
                    }
                    break;

                    case 515: {
                        view.showTipToast(R.string.doorlock_already_freezed);
                    }
                    break;

                    default: {
                        view.showTipToast(R.string.doorlock_edit_fail);
                    }
                    break;
                }
            }

            @Override
            public void onResultCallback(int i, Object object) {
                // The result arrives as an Object and is cast to JsonResult; handleResult only
                // looks at the code.
                handleResult(i, (JsonResult) object);
            }
        });
    }

    @Override
    public void selectBindType(int from) {
        view = getView();
        if (view == null) {
            return;
        }

        if (adapterInfo.bind.hasBind()) {
            view.showBindMenu();
        } else {
            startSelectMemberRequest(from);
        }
    }

    @Override
    public long getStartTime() {
        return beginTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void startRequest(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }

        // The view's context must be an Activity for this cast to hold; the page targets the
        // model's door lock id.
        ActivityLauncher.openDoorlockUserValidate((Activity) view.getContext(),
                ((DoorlockPrivilegeEditPresenter) model).getDoorLock().id, requestCode);
    }

    @Override
    public void startSelectMemberRequest(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }

        // Binding needs a lock ID in the working copy first, which onMethodSelected supplies.
        if (!editInfo.base.hasLockId()) {
            view.showTipToast(R.string.dlock_privil_edit_method_empty);
            return;
        }

        ActivityLauncher.openDoorlockUserBind((Activity) view.getContext(),
                ((DoorlockPrivilegeEditPresenter) model).getDoorLock().id, requestCode);
    }

    @Override
    public void startEditNicknameRequest(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }

        if (!editInfo.base.hasLockId()) {
            view.showTipToast(R.string.dlock_privil_edit_method_empty);
            return;
        }

        // The nickname page gets the stored record's lock ID and current nickname;
        // onNicknameResult then redraws from the stored record.
        ActivityLauncher.openDoorlockSetNickname((Activity) view.getContext(),
                ((DoorlockPrivilegeEditPresenter) model).getDoorLock().id,
                adapterInfo.base.lock_id,
                adapterInfo.base.nickname,
                requestCode);
    }


    @Override
    public void onMethodSelected() {
        view = getView();
        if (view == null) {
            return;
        }

        // Marks the page modified and copies the stored record's lock ID into the working copy,
        // because submit sends the copy.
        changed = true;
        editInfo.base.lock_id = adapterInfo.base.lock_id;
        view.setIdText(getLockIdText());
    }

    @Override
    public void onBackLockingChanged(boolean isChecked) {
        // Only the copy changes and changed stays as it was; the value reaches the stored record
        // in applyChanges.
        editInfo.base.backLocking = isChecked;
    }

    @Override
    public void onNicknameResult() {
        view = getView();
        if (view == null) {
            return;
        }

        changed = true;
        view.setNicknameText(getNicknameText());
    }

    /**
     * Picker positions map as 0 to COUNT, 1 to ALWAYS and 2 to TIME; other values change nothing,
     * and no position sets changed.
     */
    @Override
    public void setAccessType(int type) {
        view = getView();
        if (view == null) {
            return;
        }
        switch (type) {
            case 1: // always
                editInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                view.showOffMode();
                break;
            case 0: // once
                editInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
                view.showOnlyMode();
                break;
            case 2: // time
                editInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                // Shows the last range, which is the constructor default until onTimeRangeSelected
                // runs.
                view.showTimeRange(formatTime(beginTime),
                        formatTime(endTime));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMemberResult() {
        view = getView();
        if (view == null) {
            return;
        }

        // Nickname is redrawn with the binding because getNicknameText hides it while a member is
        // bound.
        changed = true;
        view.setBindText(getBindText());
        view.setNicknameText(getNicknameText());
    }

    @Override
    public void unbindMember() {
        view = getView();
        if (view == null) {
            return;
        }

        //  添加的用户，直接清空绑定信息
        if (adapterInfo.base.lock_id < 1) {
            resetBinding();
            return;
        }

        view.showMessage(ResourceUtil.getString(R.string.doorlock_unbind_loading));
        ((DoorlockPrivilegeEditPresenter) model).deleteLock(adapterInfo.base.lock_id, new ResultCallback() {

            // Any code other than 200 keeps the binding unchanged.
            public void handleResult(int i, String s) {
                view.showLoading();
                if (i == 200) {
                    view.showTipToast(R.string.doorlock_unbind_success);
                    resetBinding();
                } else {
                    view.showTipToast(R.string.doorlock_unbind_fail);
                }
            }

            @Override
            public void onResultCallback(int i, Object object) {
                handleResult(i, (String) object);
            }
        });
    }

    @Override
    public void deleteUser() {
        view = getView();
        if (view == null) {
            return;
        }

        view.showMessage(ResourceUtil.getString(R.string.doorlock_delet_loading));
        ((DoorlockPrivilegeEditPresenter) model).deletePrivilege(editInfo.base.lock_id, new ResultCallback() {

            public void handleResult(int i, String s) {
                view.showLoading();
                switch (i) {
                    case 200: {
                        view.showTipToast(R.string.doorlock_delet_success);
                        finishWithDeleted();
                    }
                    break;

                    case 1000: {
                        view.showTipToast(R.string.doorlock_timeout);
                    }
                    break;

                    case 515: {
                        view.showTipToast(R.string.doorlock_already_freezed);
                    }
                    break;

                    // 521 ends like success: after its own toast the page still closes with the
                    // deleted result.
                    case 521: {
                        view.showTipToast(R.string.doorlock_delet_erro_none);
                        finishWithDeleted();
                    }
                    break;

                    // 518 shows its toast and detaches the model's listener, but leaves the page
                    // open.
                    case 518: {
                        view.showTipToast(R.string.doorlock_threatpwd_manager_pwderr);
                        ((DoorlockPrivilegeEditPresenter) model).detachListener();
                    }
                    break;

                    case 501: {
                        view.showTipToast(R.string.doorlock_already_excuting);
                    }
                    break;

                    default: {
                        view.showTipToast(R.string.doorlock_delet_fail);
                    }
                    break;
                }
            }

            @Override
            public void onResultCallback(int i, Object object) {
                handleResult(i, (String) object);
            }
        });

    }

    @Override
    public void onTimeRangeSelected(long start, long end) {
        view = getView();
        if (view == null) {
            return;
        }

        // Both the fields and the first list entry are updated: loadData and setAccessType
        // display the fields, while submit validates and sends the list entry.
        beginTime = start;
        endTime = end;
        editInfo.time.auth_timeList.get(0).begin_time = start;
        editInfo.time.auth_timeList.get(0).end_time = end;
        // Values are stored as given; an inverted range is only refused later in submit, and only
        // when the mode is TIME.
        view.showTimeRange(formatTime(start), formatTime(end));
    }

    @Override
    public boolean isModified() {
        // Set by ID, nickname, member and unbind changes only; mode, time range and back-locking
        // edits leave it false.
        return changed;
    }

    @Override
    public boolean isDataReady() {
        return adapterInfo != null;
    }

    /**
     * Locks that support back locking report the flag in the user's base info.
     */
    @Override
    public boolean isBackLockingSupported() {
        // A null flag means unsupported; a non-null false still counts as supported.
        return adapterInfo.base.backLocking != null;
    }

    /**
     * 清除绑定信息
     */
    private void resetBinding() {
        // Clears the binding in the stored record and redraws both texts, since the nickname
        // becomes visible once no binding exists.
        changed = true;
        adapterInfo.bind.clean();
        view.setBindText(getBindText());
        view.setNicknameText(getNicknameText());
    }

    /**
     * 格式化ID
     */
    private String getLockIdText() {
        // Returns null without a lock ID; otherwise pads to at least three digits, e.g. 7 gives
        // "007", 42 gives "042", and 123 stays "123".
        if (!adapterInfo.base.hasLockId()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        int id = adapterInfo.base.lock_id;
        if (id < 10) {
            builder.append("00");
            builder.append(id);
        } else if (id < 100) {
            builder.append("0");
            builder.append(id);
        } else {
            builder.append(id);
        }

        return builder.toString();
    }

    /**
     * 昵称
     */
    private String getNicknameText() {
        // While a member is bound null is returned so no nickname shows; otherwise the stored
        // nickname, or the unset text when it is null or empty.
        if (adapterInfo.bind.hasBind()) {
            return null;
        }

        if (!TextUtils.isEmpty(adapterInfo.base.nickname)) {
            return adapterInfo.base.nickname;
        }

        return ResourceUtil.getString(R.string.doorlock_edit_unset);
    }

    /**
     * 绑定相关信息
     */
    private String getBindText() {
        // Picks the first non-empty of name, phone and email, e.g. an empty name with a phone set
        // shows the phone; with all three empty the unbound text is returned.
        return !TextUtils.isEmpty(adapterInfo.bind.bind_name)
                ? adapterInfo.bind.bind_name :
                !TextUtils.isEmpty(adapterInfo.bind.bind_phone)
                        ? adapterInfo.bind.bind_phone :
                        !TextUtils.isEmpty(adapterInfo.bind.bind_email)
                                ? adapterInfo.bind.bind_email :
                                ResourceUtil.getString(R.string.doorlock_edit_unbind);
    }

    private boolean isBackLocking() {
        // A null flag counts as unchecked, which also avoids unboxing a null Boolean.
        return (editInfo.base.backLocking != null) && editInfo.base.backLocking;
    }

    private boolean checkCanSave() {
        view = getView();
        if (view == null) {
            return false;
        }

        // The order decides which toast appears: connection, then missing status, freeze flag 1,
        // mode 0, mode 2; any other mode value passes.
        if (!isRemoteConnected()) {
            view.showTipToast(R.string.device_offline);
            return false;
        }

        if (deviceStatus == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return false;
        }

        if (deviceStatus.freeze == 1) {
            view.showTipToast(R.string.dlock_freeze_wait);
            return false;
        }

        if (deviceStatus.mode == 0) {
            view.showTipToast(R.string.doorlock_mode_switching_toast);
            return false;
        }

        if (deviceStatus.mode == 2) {
            view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
            return false;
        }

        return true;
    }

    /**
     * 应用更改
     */
    private void applyChanges() {
        // Copies the accepted mode into the stored record and clears the other modes' fields:
        // ALWAYS drops count and list, COUNT sets count 1 and drops the list, TIME drops the count
        // and gets a new list of clones of every copy entry.
        switch (editInfo.time.auth_type) {
            case ALWAYS: {
                adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                adapterInfo.time.auth_count = null;
                adapterInfo.time.auth_timeList = null;
            }
            break;

            case COUNT: {
                adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
                adapterInfo.time.auth_count = 1;
                adapterInfo.time.auth_timeList = null;
            }
            break;

            case TIME: {
                adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                adapterInfo.time.auth_count = null;
                adapterInfo.time.auth_timeList = new ArrayList<>(1);
                for (DlockPrivilegeTimeInfo timeInfo : editInfo.time.auth_timeList) {
                    adapterInfo.time.auth_timeList.add(timeInfo.clone());
                }
            }
            break;

            default:
                break;
        }

        // 门闭状态同步
        adapterInfo.base.backLocking = editInfo.base.backLocking;

        // The extra tells the caller how the page ended: 0 when opened with from_type, 2 for an
        // ordinary save, while finishWithDeleted sends 1.
        Intent intent = new Intent();
        if (fromOtherPage) {
            intent.putExtra("doorlock_from_type", 0);
        } else {
            intent.putExtra("doorlock_from_type", 2);
        }
        view.finishWithResult(intent);
    }

    /**
     * 结束并通知已经删除
     */
    private void finishWithDeleted() {
        Intent intent = new Intent();
        intent.putExtra("doorlock_from_type", 1);
        view.finishWithResult(intent);
    }

    private String formatTime(long time) {
        // Zero or negative times, such as an unset -1, display the current time instead.
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        Date date = new Date(time);
        // Formats as year/month/day and 24-hour hour:minute in the default time zone, using a new
        // formatter per call.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
    }


}
