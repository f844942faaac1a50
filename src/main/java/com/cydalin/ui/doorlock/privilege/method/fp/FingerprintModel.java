/*
 * Wraps the inherited doorLock object with three fingerprint operations, each forwarding a result
 * callback that the presenter supplies. The first is a request carrying the lock id, used when a
 * pending enrollment is cancelled. The second is a status query, used to save the slot index. The
 * third is a command send, used for enrollment.
 */
package com.cydalin.ui.doorlock.privilege.method.fp;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

/**
 * 类描述 开门方式指纹设置数据相关操作类
 */
public class FingerprintModel extends BaseDoorLockPresenter {

    public FingerprintModel(Intent argument) {
        super(argument);
    }

    public void removeFingerprint(int originLockId, ResultCallback<String> resultCallback) {
        doorLock.requestLockData(originLockId, resultCallback);
    }

    public void getFingerprintIndex(int fpId, ResultCallback<Integer> resultCallback) {
        doorLock.queryStatusCode(fpId, resultCallback);
    }

    /**
     * ADD or EDIT is chosen from isAdd, but any existing fingerprint on the lock overrides it with
     * ADDFORRE. For example, isAdd false with two fingerprints sends ADDFORRE.
     */
    public void submitFingerprint(boolean isAdd, int fpId, int lockId, ResultCallback<JsonResult> result) {
        DoorLockCmdType type = isAdd ? DoorLockCmdType.ADD : DoorLockCmdType.EDIT;
        if (doorLock.getFingerprintCount() > 0) {
            type = DoorLockCmdType.ADDFORRE;
        }
        doorLock.sendDoorLockCmd(type, fpId, lockId, result);
    }

}
