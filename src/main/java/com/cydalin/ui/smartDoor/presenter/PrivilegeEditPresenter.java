/*
 * Saves one lock privilege entry. savePrivilege builds a DoorUserTempRequest holding a single
 * DoorUserTemp with the entry's lock id and nickname, the avatar only when it is not an http or
 * https address, and one user identity. That identity is the bound user id, else the temporary id,
 * else the temporary phone. The request goes through DLockPrivilegeManager.getTempUserAvatar. On
 * code 200 any returned avatar is written back into the entry and the activity is told the save
 * succeeded; other codes show a failure message.
 */
package com.cydalin.ui.smartDoor.presenter;

import android.text.TextUtils;

import com.cydalin.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lockprivilege.DLockPrivilegeManager;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.dev.lockprivilege.model.DoorUserTemp;
import com.cydalin.spotmau.dev.lockprivilege.model.DoorUserTempRequest;
import com.cydalin.ui.smartDoor.activity.SmDoorPrivilegeEditActivity;

import java.util.ArrayList;

public class PrivilegeEditPresenter extends BasePresenter {

    private SmartDoorDevice device;
    private SmDoorPrivilegeEditActivity activity;

    public PrivilegeEditPresenter(SmDoorPrivilegeEditActivity smDoorPrivilegeEditActivity, SmartDoorDevice device) {
        super(smDoorPrivilegeEditActivity);
        // attachActivity can replace this, and its cast requires an SmDoorPrivilegeEditActivity.
        this.activity = smDoorPrivilegeEditActivity;
        this.device = device;
    }

    @Override
    public void initHandler() {

    }

    @Override
    public void attachActivity(BaseActivity activity) {
        this.activity = (SmDoorPrivilegeEditActivity) activity;
    }

    public void savePrivilege(DLockAdapterInfo adapterInfo) {
        DoorUserTempRequest request = new DoorUserTempRequest();
        request.device_id = device.id;
        request.privileges = new ArrayList<>(1);

        DoorUserTemp temp = new DoorUserTemp();
        temp.lock_privil_id = adapterInfo.base.lock_id;
        temp.nick_name = adapterInfo.base.nickname;
        // 只上传非网络地址的头像
        if (!TextUtils.isEmpty(adapterInfo.base.avatar)
                && !adapterInfo.base.avatar.startsWith("http://")
                && !adapterInfo.base.avatar.startsWith("https://")) {
            temp.avatar = adapterInfo.base.avatar;
        }
        // A bound user wins over a temporary one; an entry with neither is sent with no user id or
        // phone.
        if (adapterInfo.bind.hasBind()) {
            temp.user_id = adapterInfo.bind.bind_id;
        } else if (adapterInfo.temp.hasTemp()) {
            if (adapterInfo.temp.temp_id > 0) {
                temp.user_id = adapterInfo.temp.temp_id;
            } else {
                temp.phone = adapterInfo.temp.temp_phone;
            }
        }
        request.privileges.add(temp);

        // The progress message is shown before the request, and the callback calls showLoading
        // first on every reply.
        activity.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_save_loading));
        DLockPrivilegeManager.getInstance().getTempUserAvatar("SmDoorPrivilegeEditController", request, new ResultCallback() {
            @Override
            public void onResultCallback(int errcode, Object result) {
                onSaveResponse(errcode, (String) result);
            }

            public void onSaveResponse(int statusCode, String avatar) {
                activity.showLoading();
                if (statusCode == 200) {
                    if (!TextUtils.isEmpty(avatar)) {
                        // A non-empty avatar from the reply replaces the entry's value so the
                        // caller sees it; an empty reply keeps the old one.
                        adapterInfo.base.avatar = avatar;
                    }
                    activity.onSaveResult(true, true);
                } else {
                    activity.showError(ResourceUtil.getString(R.string.dlock_privil_list_save_fail));
                }
            }
        });
    }
}
