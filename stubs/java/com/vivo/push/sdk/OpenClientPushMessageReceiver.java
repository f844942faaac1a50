// Stand-in for com.vivo.push.sdk.OpenClientPushMessageReceiver (Vivo push, not served by a registry): the callbacks
// ui.message.push.VivoPushMessageReceiver overrides. Without the vivo push service no broadcast
// carries a push, so onReceive hands nothing on.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
