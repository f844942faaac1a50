/*
 * Wraps the door-lock and family-service requests used when editing a lock privilege. Methods
 * build requests from the given DLockAdapterInfo, the inherited doorLock's id or the current
 * family id. They hand these requests to the lock manager or family service together with the
 * caller's callback, and results arrive only through that callback. No fields are kept between
 * calls beyond the tag.
 */
package com.cydalin.ui.doorlock.privilege.edit;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.TempPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.TempPrivilegeReq;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteUnregisterReq;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

import java.util.ArrayList;
import java.util.List;

public class DoorlockPrivilegeEditPresenter extends BaseDoorLockPresenter {

    private static final String TAG = "a";

    public DoorlockPrivilegeEditPresenter(Intent intent) {
        super(intent);
    }

    /**
     * 更新权限
     *
     * @param callback 回调
     */
    public void updatePrivilege(DLockAdapterInfo info, ResultCallback<JsonResult> callback) {
        doorLock.bindAdapter(info, callback);
    }

    /**
     * 删除门锁
     *
     * @param callback 回调
     */
    public void deleteLock(int lockId, ResultCallback<String> callback) {
        DoorLockManager.getInstance().unbindUser(TAG, doorLock.id, lockId, callback);
    }

    /**
     * 删除门锁用户
     *
     * @param callback 回调
     */
    public void deletePrivilege(int lockId, ResultCallback<String> callback) {
        doorLock.queryRecord(lockId, callback);
    }

    /**
     * 重发邀请
     *
     * @param callback 回调
     */
    public void resetInvite(DLockAdapterInfo info, ResultCallback<Boolean> callback) {
        // Device and lock ids are sent only when the entry already has a lock id; otherwise null
        // and 0 go out.
        String dev_id = null;
        int lock_id = 0;
        if (info.base.hasLockId()) {
            dev_id = doorLock.id;
            lock_id = info.base.lock_id;
        }
        FamilyServiceHolder.getService().updateMemberPrivilege("resetInvite", FamilyManager.getId(), info.temp.temp_id, dev_id, lock_id, callback);
    }

    /**
     * 删除邀请
     *
     * @param inviteId 邀请id
     * @param callback 回调
     */
    public void deleteInvite(int inviteId, ResultCallback<String> callback) {
        FamilyServiceHolder.getService().deleteUser(TAG, inviteId, callback);
    }

    /**
     * 加载邀请
     *
     * @param callback 回调
     */
    public void loadInvites(ResultCallback<List<FamilyInviteInfo>> callback) {
        FamilyServiceHolder.getService().getInvites(TAG, callback);
    }

    /**
     * 添加门锁用户
     */
    public void addPrivilege(DLockAdapterInfo info, ResultCallback<String> callback) {
        TempPrivilegeReq request = new TempPrivilegeReq();
        request.device_id = doorLock.id;
        // The request always carries exactly one privilege entry.
        request.privileges = new ArrayList<>(1);
        TempPrivilegeInfo _priv = new TempPrivilegeInfo();
        _priv.lock_privil_id = info.base.lock_id;
        _priv.nick_name = info.base.nickname;
        if (info.base.avatar != null && !info.base.avatar.startsWith("http://") && !info.base.avatar.startsWith("https://"))
            _priv.avatar = info.base.avatar;
        // Precedence: a bound user id wins, then a positive temp id, then the temp phone; with
        // neither bind nor temp data, no user field is set.
        if (info.bind.hasBind())
            _priv.user_id = info.bind.bind_id;
        else if (info.temp.hasTemp()) {
            if (info.temp.temp_id > 0)
                _priv.user_id = info.temp.temp_id;
            else
                _priv.phone = info.temp.temp_phone;
        }
        request.privileges.add(_priv);

        DoorLockManager.getInstance().getLockAvatar(TAG, request, callback);
    }

    /**
     * 邀请家庭成员
     */
    public void inviteFamilyMember(DLockAdapterInfo info, ResultCallback<Boolean> callback) {
        FamilyInviteUnregisterReq inviteReq = new FamilyInviteUnregisterReq();
        // Only the family id and the temp phone are sent, unlike inviteWithCallback, which also
        // carries name, avatar and lock parameters.
        inviteReq.home_id = FamilyManager.getId();
        inviteReq.phone = info.temp.temp_phone;
        FamilyServiceHolder.getService().inviteUnregisterMember(TAG, inviteReq, callback);
    }

    /**
     * 功能模仿上面的方法,但是是带回调的邀请
     */
    public void inviteWithCallback(DLockAdapterInfo info, ResultCallback<Boolean> callback) {
        FamilyInviteUnregisterReq registerReq = new FamilyInviteUnregisterReq();
        registerReq.phone = info.temp.temp_phone;
        // Starts from the temp name; a non-empty lock nickname replaces it below when the entry
        // has a lock id.
        registerReq.nick_name = info.temp.temp_name;
        registerReq.home_id = FamilyManager.getId();
        if (info.base.hasLockId()) {
            if (!TextUtils.isEmpty(info.base.nickname))
                registerReq.nick_name = info.base.nickname;
            // Unlike addPrivilege, any avatar containing "http" anywhere is dropped, not only one
            // starting with a scheme.
            if (!TextUtils.isEmpty(info.base.avatar) && !info.base.avatar.contains("http"))
                registerReq.avatar = info.base.avatar;
            // These two entries go with the invite only for entries that already have a lock id.
            registerReq.callback_params = new ArrayMap<>(2);
            registerReq.callback_params.put("dev_id", doorLock.id);
            registerReq.callback_params.put("lock_privil_id", info.base.lock_id);
        }
        FamilyServiceHolder.getService().inviteUnregisterMember(TAG, registerReq, callback);
    }



}
