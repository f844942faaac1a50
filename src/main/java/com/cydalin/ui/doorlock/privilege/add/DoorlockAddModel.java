/*
 * Wraps the server and lock calls used when adding a temporary lock user, each handing its result
 * to the caller's ResultCallback without keeping any state of its own. The lock comes from the
 * base class field doorLock and the home ID from FamilyManager. The presenter calls
 * queryMemberByPhone first, then loadDeviceInfo for a privilege ID, then addTempPrivilege, and
 * finally either updateMemberStatus or sendFamilyInvite.
 */
package com.cydalin.ui.doorlock.privilege.add;

import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.dev.door.bean.TempPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.TempPrivilegeReq;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInviteUnregisterReq;
import com.cydalin.spotmau.family.bean.FamilyPhoneStatusRes;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

import java.util.ArrayList;

public class DoorlockAddModel extends BaseDoorLockPresenter {

    /**
     * Passed as the tag argument of every service call in this class.
     */
    private static final String TAG = "b";

    public DoorlockAddModel(Intent intent) {
        super(intent);
    }

    /**
     * 根据手机号查询成员
     * @param phone 手机号
     */
    public void queryMemberByPhone(String phone,ResultCallback<FamilyPhoneStatusRes> callback) {
        FamilyServiceHolder.getService().checkPhoneNumber(TAG, FamilyManager.getId(),phone, callback);
    }

    /**
     * 申请门锁临时权限
     */
    public void loadDeviceInfo(ResultCallback<JsonResult> callback){
        // Asks the lock for an auth ticket; the presenter casts the result to LockInfoResPayload
        // and reads pid as the privilege ID.
        doorLock.queryAuthTicket(callback);
    }

    /**
     * 添加临时权限
     * @param lockPrivilegeId 临时码Id
     * @param uid 用户ID
     * @param localPortrait 本地头像
     * @param nickname 昵称
     * @param phone 手机号码
     */
    public void addTempPrivilege(int lockPrivilegeId, int uid, String localPortrait, String nickname, String phone,
                                 ResultCallback<String> callback) {
        TempPrivilegeReq payload = new TempPrivilegeReq();
        TempPrivilegeInfo pInfo = new TempPrivilegeInfo();
        pInfo.lock_privil_id = lockPrivilegeId;
        pInfo.nick_name = nickname;
        pInfo.avatar = localPortrait;
        // A registered user is sent by user_id with phone cleared; with uid 0 or below the phone
        // is sent instead. Example: uid 57 sends user_id 57 and phone null, while uid 0 sends the
        // typed phone.
        if(uid > 0) {
            pInfo.user_id = uid;
            pInfo.phone = null;
        } else {
            pInfo.user_id = null;
            pInfo.phone = phone;
        }

        payload.device_id = doorLock.id;
        // Each request carries exactly one privilege entry, for the lock held in doorLock.
        payload.privileges = new ArrayList<>(1);
        payload.privileges.add(pInfo);

        // The String passed to the callback is what the presenter stores as the avatar when no
        // phone was given.
        DoorLockManager.getInstance().getLockAvatar(TAG,payload,callback);
    }

    /**
     * 邀请已注册用户
     * @param userId 用户ID
     * @param taskId 门锁权限ID
     */
    public void updateMemberStatus(int userId, int taskId, ResultCallback<Boolean> callback) {
        // Links the registered user to privilege taskId on this lock within the current home.
        FamilyServiceHolder.getService().updateMemberPrivilege(TAG,FamilyManager.getId(),userId,doorLock.id,taskId,callback);
    }

    /**
     * 发送家庭邀请
     * @param avatar 头像
     * @param nickname 昵称
     * @param phone 手机号
     * @param taskPrivilegeId 门锁权限ID
     */
    public void sendFamilyInvite(String avatar, String nickname, String phone, int taskPrivilegeId, ResultCallback<Boolean> callback) {
        FamilyInviteUnregisterReq req = new FamilyInviteUnregisterReq();
        req.avatar = avatar;
        req.nick_name = nickname;
        req.phone = phone;
        req.home_id = FamilyManager.getId();

        // callback_params carries the lock ID and privilege ID along with the invite; its capacity
        // matches those two entries.
        req.callback_params = new ArrayMap<>(2);
        req.callback_params.put("dev_id", doorLock.id);
        req.callback_params.put("lock_privil_id", taskPrivilegeId);

        FamilyServiceHolder.getService().inviteUnregisterMember(TAG, req, callback);
    }
}
