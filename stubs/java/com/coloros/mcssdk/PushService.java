// Stand-in for com.coloros.mcssdk.PushService (OPPO push (ColorOS mcssdk), not served by a registry): the three processMessage callbacks
// ui.message.push.OppoPushService overrides. Without the OPPO push service nothing starts or binds it.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public abstract class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }

    public void processMessage(Context context, CommandMessage message) {
    }
}
