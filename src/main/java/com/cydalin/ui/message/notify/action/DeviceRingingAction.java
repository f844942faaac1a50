/*
 * Routes the three doorbell event types to the ring-call intent that the device detail screen
 * builds for the message's device.
 */
package com.cydalin.ui.message.notify.action;

import android.content.Context;
import android.content.Intent;

import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

/**
 * 门铃消息事件
 */
public class DeviceRingingAction extends GoAction {

    @Override
    public String[] getEventTypes() {
        // EVENT_MDB_RINGING is also the go value that PushGoAction.createRingingMessage stamps, so
        // locally built ringing messages resolve here.
        return new String[]{"EVENT_RINGING_BELL", "EVENT_MDB_RINGING", "EVENT_RINGING_MISSED_CALL"};
    }

    @Override
    public Intent createIntent(Context context, GoMessage message) {
       return DeviceDetailActivity.createRingCallIntent(context, message.deviceId);
    }
}
