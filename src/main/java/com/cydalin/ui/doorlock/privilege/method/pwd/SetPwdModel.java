/*
 * Thin model that forwards each password step to the doorLock object inherited from
 * BaseDoorLockPresenter. It passes the presenter's callback through unchanged, so results arrive
 * as a code and a payload.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

public class SetPwdModel extends BaseDoorLockPresenter {

    public SetPwdModel(Intent intent) {
        super(intent);
    }

    /**
     * 校验密码
     *
     * @param pwd      密码
     * @param callback 回调
     */
    public void verifyAdminPwd(String pwd, ResultCallback<String> callback) {
        doorLock.fetchPasswordById(pwd, callback);
    }

    /**
     * 添加密码
     *
     * @param pwd      密码
     * @param callback 回调
     */
    public void addPassword(String pwd, ResultCallback<Integer> callback) {
        // Passes a fixed 1 along with the password. The presenter treats a non-null Integer
        // payload on code 200 as the new lock id.
        doorLock.queryCount(1, pwd, callback);
    }

    /**
     * 请求门锁添加密码
     *
     * @param callback 回调
     */
    public void loadPwdList(ResultCallback<JsonResult> callback) {
        doorLock.queryAuthTicket(callback);
    }

    /**
     * 发送添加/修改密码指令
     */
    public void sendPwdCommand(DoorLockCmdType cmdType, String pwd, int lockId,
                               ResultCallback<JsonResult> callback) {
        // Uses the same fixed 1 as addPassword. cmdType is ADD or EDIT, and lockId is the stored
        // lock_id.
        doorLock.sendDoorLockCmdFull(cmdType, 1, pwd, lockId, callback);
    }
}
