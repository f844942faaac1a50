/*
 * Helpers that let services start under the API 26 background limits. startServiceCompat picks
 * startForegroundService on those versions. startForegroundCompat, called from the started
 * service, posts the required foreground notification. Below API 26 they use startService or do
 * nothing.
 */
package com.cydalin.spotmau.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;

public class ServiceUtils {

    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }


    public static void startForegroundCompat(Service service) {
        if (Build.VERSION.SDK_INT >= 26) {
            Logs.debug("ServiceUtils","name == " + service.getPackageName() + " in == " + service.getClass().getSimpleName());
            // The channel id is the package name plus "new", with low importance and no sound; the
            // channel named by the bare package name is deleted on each call.
            NotificationChannel channel = new NotificationChannel(service.getPackageName()+"new", AppContext.getInstance().getAppConfig().getAppName(), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null,null);
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel(service.getPackageName());
                notificationManager.createNotificationChannel(channel);
                // Notification id 1 is posted on the same channel; if there is no
                // NotificationManager, startForeground is not called.
                service.startForeground(1,new Notification.Builder(service.getApplicationContext(), service.getPackageName()+"new").build());
            }
        }
    }

}
