/*
 * Model for the voice screen: builds the base door-lock presenter from the Intent and sends a
 * chosen level through the door lock's sendOperation, reporting to the callback.
 */
package com.cydalin.ui.doorlock.setting.voice;

import android.content.Intent;

import com.cydalin.common.json.JsonResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

public class DoorlockVoiceModel extends BaseDoorLockPresenter {
    public DoorlockVoiceModel(Intent intent) {
        super(intent);
    }

    public void setVoiceLevel(int level, ResultCallback<JsonResult> callback) {
        this.doorLock.sendOperation(level, callback);
    }
}
