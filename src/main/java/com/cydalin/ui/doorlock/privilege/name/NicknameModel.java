/*
 * Model for the nickname screen. It is built from the launching Intent and forwards a set-nickname
 * request for one lock user straight to the DoorLockManager singleton, with the outcome delivered
 * to the caller's callback.
 */
package com.cydalin.ui.doorlock.privilege.name;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

public class NicknameModel extends BaseDoorLockPresenter {

    public NicknameModel(Intent intent) {
        super(intent);
    }

    /**
     * 请求设置用户的昵称
     */
    public void requestSetNickname(String deviceId, int userId, String nickName, ResultCallback<String> callback) {
        DoorLockManager.getInstance().setNickname(null, deviceId, userId, nickName, callback);
    }
}
