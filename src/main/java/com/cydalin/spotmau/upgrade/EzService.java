/*
 * Adds a download-progress notification to the app-update service. A start with the is_upgrade
 * extra registers a receiver for three upgrade actions. Progress broadcasts redraw a progress-bar
 * notification and set the shared static upgrading flag. The installing broadcast clears the flag
 * and cancels the notification. The install-error broadcast only clears the flag.
 */
package com.cydalin.spotmau.upgrade;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.service.ServiceUtils;

public class EzService extends UpdateService {

    /**
     * Null until an upgrade start; onStartCommand replaces it and onDestroy unregisters it, so at
     * most one instance is registered at a time.
     */
    ProgressReceiver progressReceiver;

    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;
    private int notificationId;

    /**
     * Static, so any class can read whether a progress broadcast has arrived since the last
     * installing or install-error broadcast.
     */
    public static boolean upgrading = false;

    public String apkName;

    @Override
    public void onCreate() {
        super.onCreate();

        Logs.debug("jdoe", "onCreate...");

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logs.debug("jdoe", "onStartCommand:intent=" + intent);

        // Called on every start, including one with a null intent, before the upgrade check.
        ServiceUtils.startForegroundCompat(this);

        if (intent != null && intent.getBooleanExtra("is_upgrade", false)) {
            apkName = intent.getStringExtra("apk_name");

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.e1719.app.upgrade");
            intentFilter.addAction("com.e1719.app.upgrade.installing");
            intentFilter.addAction("com.e1719.app.upgrade.installerr");
            // Unregistering the old receiver first keeps repeated upgrade starts from stacking
            // receivers that would each repost the same progress.
            if (progressReceiver != null) {
                unregisterReceiver(progressReceiver);
            }
            progressReceiver = new ProgressReceiver();
            registerReceiver(progressReceiver, intentFilter);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void updateProgress(int progress) {
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        // Max is fixed at 100, so progress is a percentage: 45 fills 45% of the bar, and false
        // keeps the bar determinate.
        notificationBuilder.setProgress(100, progress, false);
        // 发出通知
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * app下载进度接收receiver
     */
    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.e1719.app.upgrade".equals(intent.getAction())) {
                // 显示下载进度
                int progress = intent.getIntExtra("progress", 0);
                EzService.upgrading = true;
                updateProgress(progress);
            } else if ("com.e1719.app.upgrade.installing".equals(intent.getAction())) {
                EzService.upgrading = false;
                if (notificationManager != null){
                    notificationManager.cancel(notificationId);
                }

            } else if ("com.e1719.app.upgrade.installerr".equals(intent.getAction())) {
                // Unlike installing, an install error leaves the progress notification showing.
                EzService.upgrading = false;

            }


        }
    }
}
