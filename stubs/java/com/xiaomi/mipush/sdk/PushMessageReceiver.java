// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver (Xiaomi MiPush, not served by a registry): the callbacks
// ui.message.push.XiaoMiPushMessageReceiver overrides. No Xiaomi push service runs here; a push broadcast to the
// receiver (extras "title", "description", "content" and the bundle "extra") is handled as the service hands it on:
// MESSAGE_ARRIVED is a notification message, shown in the notification bar, whose tap comes back as RECEIVE_MESSAGE
// with "clicked" set; any other RECEIVE_MESSAGE is a pass-through message.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(intent.getStringExtra("content"));
        Bundle extra = intent.getBundleExtra("extra");
        if (extra != null) {
            for (String key : extra.keySet()) {
                message.getExtra().put(key, extra.getString(key));
            }
        }
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            int id = (int) System.nanoTime();
            Intent tap = new Intent(intent).setAction("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("clicked", true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("mipush", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            manager.notify(id, new Notification.Builder(context, "mipush")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("description"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_IMMUTABLE))
                    .build());
            onNotificationMessageArrived(context, message);
        } else if (intent.getBooleanExtra("clicked", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
