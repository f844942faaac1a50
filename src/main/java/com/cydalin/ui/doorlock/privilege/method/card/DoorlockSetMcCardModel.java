/*
 * Forwards each card request to the inherited doorLock object with the caller's callback and
 * handles no result itself. The presenter uses sendCardVerify while cancelling a pending request,
 * loadCardList and addCard when the lock has no id yet, and sendCardCommand to add or edit the
 * card.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

/**
* 设置卡数据处理接口 .
*/
public class DoorlockSetMcCardModel extends BaseDoorLockPresenter {

    public DoorlockSetMcCardModel(Intent intent) {
        super(intent);
    }

    /**
     * 发送卡验证.
     */
    public void sendCardVerify(int lockId, ResultCallback<String> callback) {
        doorLock.requestLockData(lockId, callback);
    }

    public void loadCardList(ResultCallback<JsonResult> callback) {
        doorLock.queryAuthTicket(callback);
    }

    public void addCard(ResultCallback<Integer> callback) {
        // The presenter takes the integer delivered to this callback as the new card id.
        doorLock.queryBattery(1, callback);
    }

    public void sendCardCommand(DoorLockCmdType cmdType, int cardId, ResultCallback<JsonResult> callback) {
        doorLock.sendDoorLockCmdSimple(cmdType, cardId, callback);
    }

}
