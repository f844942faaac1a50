package com.cydalin.ui.message.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.PushGoAction;

import java.util.Random;

public abstract class BaseNotifier {

    protected Context context = AppContext.getInstance().getAppContext();

    /**
     * create delete intent
     *
     * @return 返回Intent
     */
    protected Intent createDeleteIntent() {
        return MessageNotifyReceiver.createDeleteIntent();
    }

    /**
     * create dismiss intent
     *
     * @param notifyId
     * @param isSingle
     * @return 返回PendingIntent
     */
    private PendingIntent createDismissIntent(int notifyId, boolean isSingle) {
        Intent deleteIntent = createDeleteIntent();
        deleteIntent.putExtra("NOTIFY_ID", notifyId);
        deleteIntent.setPackage(context.getPackageName());
        // A random request code keeps each PendingIntent distinct. Extras are ignored when
        // matching PendingIntents, so a fixed code with flags 0 would reuse an earlier one and
        // deliver its old NOTIFY_ID.
        return PendingIntent.getBroadcast(context, new Random().nextInt(), deleteIntent, 0);
    }

    /**
     * launch go message
     *
     * @param message
     */
    protected void launchGoMessage(GoMessage message) {
        new PushGoAction(context, message.type).startIntent(message);
    }

    /**
     * on notify remove
     *
     * @param intent
     */
    public void onNotifyRemove(Intent intent) {
        // The base class only logs. MessageNotifier overrides this to reset its unread count.
        Logs.debug("notify", "onNotifyRemove");
    }

    /**
     * post notification
     *
     * @param info
     */
    protected void postNotification(NotifyInfo info) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis());

        // set title and text
        builder.setTicker(info.text);
        builder.setContentTitle(info.title);
        builder.setContentText(info.text);

        // set icon
        builder.setSmallIcon(context.getApplicationInfo().icon);

        // set channelId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the notification is posted on the channel whose id is the
            // package name.
            builder.setChannelId(context.getPackageName());
        }

        // set extra
        Bundle extras = new Bundle();
        builder.addExtras(extras);

        // get notification manager
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // clear previous notification
        if (info.cancelPrevious) {
            // cancel old notification
            manager.cancel(info.id);
        }

        // set content intent
        if (info.contentIntent != null) {
            builder.setContentIntent(info.contentIntent);
        }

        // set delete intent
        builder.setDeleteIntent(createDismissIntent(info.id, info.cancelPrevious));

        // set default flag
        builder.setDefaults(buildFlags(info.silent));

        // set auto cancel
        builder.setAutoCancel(true);

        //notify
        manager.notify(info.id, builder.build());
    }

    /**
     * build notify flags
     *
     * @param silent
     * @return
     */
    private int buildFlags(boolean silent) {
        // Lights are always on. Silent suppresses vibration and sound even when the settings
        // enable them.
        int flags = Notification.DEFAULT_LIGHTS;

        // check vibrate
        boolean isVibrate = AppSettings.getInstance().isVibrateOn();
        // check silent
        if (!silent && isVibrate) {
            flags |= Notification.DEFAULT_VIBRATE;
        }

        // check sound
        boolean isSound = AppSettings.getInstance().isSoundOn();
        // check silent
        if (!silent && isSound) {
            flags |= Notification.DEFAULT_SOUND;
        }

        // result
        return flags;
    }
}
