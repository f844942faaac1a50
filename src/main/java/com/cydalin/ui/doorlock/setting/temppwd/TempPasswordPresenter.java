/*
 * Drives the temporary password screen on top of TempPasswordModel, casting the model from
 * buildModel wherever it needs that model's calls. start registers this presenter as the model's
 * listener. User actions then lead to syncs, clears and reads of the cached passwords, and the
 * model answers through onResult and onResultDetail, which update the view's status and count.
 * Sharing ends in onShared, which deletes the shared entry. A per-user flag in the TEMP_PWD_ALERT
 * config decides whether onCheckChanged offers the dialog.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.settings.dialog.ShareDialogFragment;

import java.util.List;

public class TempPasswordPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, TempPasswordContract.View> implements TempPasswordContract.Presenter, TempPasswordModel.Listener, ShareDialogFragment.ShareCallback {

    private TempPasswordContract.View view;

    /**
     * Field initializers run after the superclass constructor, so model must already be set by the
     * time these two are read.
     */
    DoorLockV4 device = (DoorLockV4) ((TempPasswordModel) model).getDoorLock();
    /**
     * Replaced by each status push in onDeviceStatusChanged and read by getFreezeState.
     */
    private LockStatusResPayload lockState = ((TempPasswordModel) model).getDeviceInfo();

    /**
     * Last token returned by getPassword, cleared again after sharing.
     */
    String password; // 临时密码

    public TempPasswordPresenter(Intent intent) {
        super(intent);
    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return buildModel(intent);
    }

    /**
     * createModel delegates here, so an override changes the model that every method below casts
     * to TempPasswordModel.
     */
    protected TempPasswordModel buildModel(Intent intent) {
        return new TempPasswordModel(intent);
    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload deviceInfo, List states) {
        super.onDeviceStatusChanged(deviceInfo, states);
        lockState = deviceInfo;
    }

    @Override
    public void start() {
        view = getView();
        if (view == null) return;
        ((TempPasswordModel) model).setListener(this);
        // With passwords cached, the real count is shown. Otherwise 0 is shown, which also happens
        // when the view is no longer attached.
        if (isViewAttached() && hasPassword()) {
            int count = ((TempPasswordModel) model).getPasswordCount(TempPasswordModel.getUserId(), device.id);
            view.showPasswordCount(count, false);
        } else {
            view.showPasswordCount(0, false);
        }

    }

    private boolean hasPassword() {
        return ((TempPasswordModel) model).getPasswordCount(TempPasswordModel.getUserId(), device.id) > 0;
    }

    @Override
    public void savePassword(boolean save, String token) {
        view = getView();
        if (view == null) return;
        ((TempPasswordModel) model).storePassword(save, token, TempPasswordModel.getUserId(), device.id);
    }


    @Override
    public void onToggleChanged(boolean pwdCount, boolean isChecked) {
        view = getView();
        if (view == null) return;
        ((TempPasswordModel) model).setPasswordEnabled(device, isChecked);
    }

    @Override
    public void onCheckChanged(String userName, boolean isAdmin) {
        view = getView();
        if (view == null) return;
        boolean containPwd = hasPassword();
        if (containPwd) {
            // With cached passwords, the dialog shows while the per-user alert flag is unset or
            // true. Otherwise an admin gets the alert and anyone else triggers a sync through startPasswordSync.
            boolean isShowed = readAlertFlag();
            if (isShowed) view.showDialog();
            else if (isAdmin) view.showAlert();
            else startPasswordSync();
        } else {
            // Without cached passwords, only an admin gets status -1, and the message is hidden
            // for everyone.
            if (isAdmin) view.setStatus(-1);
            view.showMessage(false, null);
        }

    }

    @Override
    public String getPassword() {
        String token = ((TempPasswordModel) model).loadPassword(TempPasswordModel.getUserId(), device.id);
        // Kept so onShared can clear it. It is null when nothing could be decrypted.
        password = token;
        return token;
    }

    @Override
    public int getPasswordCount() {
        return ((TempPasswordModel) model).getPasswordCount(TempPasswordModel.getUserId(), device.id);
    }



    @Override
    public String formatMessage(String text, String checkTime) {
        String userName = ((TempPasswordModel) model).getUserName();
        TextUtils.isEmpty(userName);
        String fid = String.valueOf(FamilyManager.getId());
        // text must take its format arguments in this order: user name, family id, device name and
        // check time, for example four %s specifiers.
        return String.format(text, userName, fid, device.name, checkTime);
    }

    @Override
    public void resetPassword() {
        JsonConfig config = JsonConfig.getInstance("TEMP_PWD_ALERT");
        // Storing false makes readAlertFlag return false, so the dialog is not offered again for this user.
        config.putBoolean(getAlertKey(), false);
        config.save();
    }

    @Override
    public int getFreezeState() {
        LockStatusResPayload status = lockState;
        // lockState stays null until a status arrives, giving -1.
        if (status == null)
            return -1;
        if (status.freeze == 1)
            return -2;
        return 0;
    }

    private void startPasswordSync() {
        view = getView();
        if (view == null) return;
        // Tip 5 is shown before the sync starts, and the outcome arrives later in onResult.
        view.showTip(5);
        ((TempPasswordModel) model).syncPasswords(device, TempPasswordModel.getUserId(), device.id);
    }

    @Override
    public void onResult(int i) {
        view = getView();
        if (view == null) return;
        //接收设备信息，更新显示

        view.hideLoading();
        // Status 1 means a 200 result and 2 means any other code. The count is read again from the
        // cache either way.
        view.setStatus(200 == i ? 1 : 2);
        int count = ((TempPasswordModel) model).getPasswordCount(TempPasswordModel.getUserId(), device.id);
        view.showPasswordCount(count, false);
    }

    @Override
    public void onResultDetail(int result, boolean on) {
        view = getView();
        if (view == null) return;
        // Only the enabling direction updates the view; with on false nothing happens.
        if (on) {
            view.hideLoading();
            view.setStatus(200 == result ? 3 : 4);
            if (200 == result) {
                int count = ((TempPasswordModel) model).getPasswordCount(TempPasswordModel.getUserId(), device.id);
                // An empty cache after success also drops the device's stored key.
                if (count == 0) {//列表为空
                    ((TempPasswordModel) model).clearPassword(TempPasswordModel.getUserId(), device.id, device);
                }
                view.showPasswordCount(count, false);
            }
        }
    }

    @Override
    public void onShared() {
        view = getView();
        if (view == null) return;
        // 提交临时密码已分享的状态
        ((TempPasswordModel) model).commitPending(TempPasswordModel.getUserId(), device.id);
        // commitPending has deleted the entry read by getPassword, so the recount no longer
        // includes it.
        password = null;
        int count = ((TempPasswordModel) model).getPasswordCount(TempPasswordModel.getUserId(), device.id);
        view.showPasswordCount(count, false);
        view.refresh();
    }

    private boolean readAlertFlag() {
        JsonConfig config = JsonConfig.getInstance("TEMP_PWD_ALERT");
        // An unset flag counts as true, so a user sees the dialog until resetPassword stores
        // false.
        return config.getBoolean(getAlertKey(), true);
    }

    private String getAlertKey() {
        String uid = "none";
        UserSession session = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = session.getUserInfo();
        // Users with no info or a non-positive id all share the key "none".
        if (userInfo != null && userInfo.user_id > 0)
            uid = String.valueOf(userInfo.user_id);
        return uid;
    }


}
