/*
 * Answers the header page's queries about the current lock: the bound account's name, display text
 * and avatar, validation state, edit mode and whether account info exists. Lock data comes from
 * DoorLockManager's current lock info, while the lock id used for validation comes from the model
 * built in createModel. Methods that need the view refresh mView from getView first and stop when
 * it is null.
 */
package com.cydalin.ui.doorlock.privilege.header;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.base.DefaultDoorLockPresenter;

public class DoorlockHeaderPresenterImpl extends BaseMvpPresenter<BaseDoorLockPresenter, DoorlockHeaderContract.DoorlockHeaderPresenter> implements DoorlockHeaderContract.DoorlockHeaderView {

    /**
     * Refreshed from getView on each call that needs it, not kept from construction.
     */
    private DoorlockHeaderContract.DoorlockHeaderPresenter mView;

    public DoorlockHeaderPresenterImpl(Intent intent) {
        super(intent);
    }

    /**
     * Its DefaultDoorLockPresenter return type is what lets startEditActivity cast model back to
     * read getDoorLock.
     */
    protected DefaultDoorLockPresenter createHeaderModel(Intent intent) {
        return new DefaultDoorLockPresenter(intent);
    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return createHeaderModel(intent);
    }

    /**
     * 获取设备详细信息（锁）.
     */
    @Override
    public DLockAdapterInfo getDeviceInfo() {
        return DoorLockManager.getInstance().getCurrentLockInfo();
    }

    @Override
    public void startEditActivity(int type) {
        mView = getView();
        if (mView == null) {
            return;
        }

        Activity activity = (Activity)mView.getContext();
        // The lock id comes from the model, not from DoorLockManager, and type is passed through
        // unchanged; the header activity passes 1001.
        ActivityLauncher.openDoorlockUserValidate(activity, ((DefaultDoorLockPresenter)model).getDoorLock().id, type);
    }

    @Override
    public String getBindName() {
        mView = getView();
        if (mView == null){
            return null;
        }
        String content = "";
        DLockAdapterInfo doorLockAdapterInfo = DoorLockManager.getInstance().getCurrentLockInfo();
        // Name wins over phone, and phone over email; the email is returned even when it is empty
        // too. bindInfo calls this only after isInfoVisible returned true, which keeps the bind
        // dereference non-null there.
        if (!TextUtils.isEmpty(doorLockAdapterInfo.bind.bind_name)){
            content = doorLockAdapterInfo.bind.bind_name;
        }else if (!TextUtils.isEmpty(doorLockAdapterInfo.bind.bind_phone)){
            content = doorLockAdapterInfo.bind.bind_phone;
        }else {
            content = doorLockAdapterInfo.bind.bind_email;
        }
        return content;
    }
    @Override
    public String getBindDisplay() {
        mView = getView();
        if (mView == null){
            return null;
        }

        String display = null;
        DLockAdapterInfo bindInfo = DoorLockManager.getInstance().getCurrentLockInfo();

        // The name is shown with one contact in brackets, phone before email: name Guest and phone
        // 12345 give Guest(12345). With no name, only the phone or email is returned.
        if (!TextUtils.isEmpty(bindInfo.bind.bind_name)){
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(bindInfo.bind.bind_name);
            if (!TextUtils.isEmpty(bindInfo.bind.bind_phone)){
                stringBuffer.append("(");
                stringBuffer.append(bindInfo.bind.bind_phone);
                stringBuffer.append(")");
            }else if(!TextUtils.isEmpty(bindInfo.bind.bind_email)){
                stringBuffer.append("(");
                stringBuffer.append(bindInfo.bind.bind_email);
                stringBuffer.append(")");
            }

            display = stringBuffer.toString();
        }else if (!TextUtils.isEmpty(bindInfo.bind.bind_phone)){
            display = bindInfo.bind.bind_phone;
        }else {
            display = bindInfo.bind.bind_email;
        }

        return display;
    }

    @Override
    public String getBindAvatar() {
        return DoorLockManager.getInstance().getCurrentLockInfo().bind.bind_avatar;
    }

    @Override
    public boolean hasValidDevice() {
        return hasLockCode();
    }

    @Override
    public boolean isEditMode() {
        return !isFirmwareSupported();
    }

    @Override
    public boolean isInfoVisible() {
        DLockAdapterInfo info = DoorLockManager.getInstance().getCurrentLockInfo();
        // Null-checks both the lock info and its bind before hasBind, so it returns false rather
        // than failing when either is missing.
        return info != null && info.bind != null && info.bind.hasBind();
    }
}
