/*
 * Drives periodic log uploads with two self-renewing one-shot alarms that both broadcast to this
 * receiver. One is an interval alarm; the other fires daily at the configured hour. startLogUpload
 * arms both, with the first interval firing after 5 seconds. Each delivery re-arms only the alarm
 * that fired, reading the interval or hour from Logs.getConfig() again. It then forwards the same
 * intent to LogUploadService as a normal-upload start. The boolean extra is what tells the two
 * alarms apart on arrival.
 */
package com.cydalin.spotmau.Log;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志上传的广播接收
 * 收到广播后，根据传值重新设置对应的定时闹钟（间隔上传或每日定点上传），
 * 并立即启动日志上传的服务(LogUploadService)
 */

public class LogUploadReceiver extends WakefulBroadcastReceiver {

    /**
     * Broadcast action shared by both alarms; onReceive ignores any other action.
     */
    private static final String ACTION_LOG_UPLOAD = "com.cydalin.spotmau.Log.receiver.LOG_UPLOAD";

    private static final String EXTRA_IS_TEN_CLOCK_ALARM = "is_ten_clock_alarm";

    private static final String TAG_LOG_UPLOAD = "LogUpload";

    public static void startLogUpload() {

        Logs.debug(TAG_LOG_UPLOAD, "startLogUploadTask");

        scheduleIntervalAlarm(5 * 1000);


        scheduleTenOclockAlarm();
    }

    private static void scheduleIntervalAlarm(long interval) {
        Logs.debug(TAG_LOG_UPLOAD, "startOneOneHourRepeat");
        Intent intent = new Intent(ACTION_LOG_UPLOAD);
        intent.putExtra(EXTRA_IS_TEN_CLOCK_ALARM, false);
        intent.setComponent(new ComponentName(AppContext.getInstance().getPackageName(), "com.cydalin.spotmau.Log.LogUploadReceiver"));
        // Request codes 20020 and 20021 keep the two PendingIntents distinct, because differing
        // extras alone do not, and a shared code would let one alarm replace the other.
        PendingIntent p = PendingIntent.getBroadcast(AppContext.getInstance().getAppContext(), 20020, intent, 0);

        AlarmManager am = (AlarmManager) AppContext.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Cancelling first makes a repeat call replace the pending alarm instead of adding
            // another.
            am.cancel(p);
            Logs.debug(TAG_LOG_UPLOAD, "interval=" + interval);
            // The elapsed-realtime base ignores wall-clock changes, and the WAKEUP type wakes a
            // sleeping device; on KitKat and later delivery may slip up to one second.
            long triggerAtTime = SystemClock.elapsedRealtime() + interval;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 1 * 1000, p);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, p);
            }
        }
    }


    private static void scheduleTenOclockAlarm() {
        Logs.debug(TAG_LOG_UPLOAD, "startTenOclockRepeat");
        Intent intent = new Intent(ACTION_LOG_UPLOAD);
        intent.setComponent(new ComponentName(AppContext.getInstance().getPackageName(), "com.cydalin.spotmau.Log.LogUploadReceiver"));
        intent.putExtra(EXTRA_IS_TEN_CLOCK_ALARM, true);
        PendingIntent p = PendingIntent.getBroadcast(AppContext.getInstance().getAppContext(), 20021, intent, 0);

        AlarmManager am = (AlarmManager) AppContext.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(p);
            long triggerAtTime = getTenOclockTriggerTime();
            Logs.debug(TAG_LOG_UPLOAD, "startTenOclockRepeat:" + "triggerTime=" + triggerAtTime);
            // When this returns, the daily alarm stays cancelled until startLogUpload runs again.
            if (triggerAtTime <= 0) {
                Logs.debug(TAG_LOG_UPLOAD, "startTenOclockRepeat:" + "invalid triggerTime <= 0");
                return;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // The daily upload may land up to five minutes past the target.
                am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 5 * 60 * 1000, p);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, p);
            }
        }

    }

    @SuppressLint("SimpleDateFormat")
    private static long getTenOclockTriggerTime() {
        long tenOclockTime = getTenOclockTime();
        Logs.debug(TAG_LOG_UPLOAD, "startTenOclockRepeat:" + "triggerTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(tenOclockTime)));
        // Converts the wall-clock target to the alarm's elapsed-realtime base. With hour 10 and
        // the time now 09:00, delta is +1 h, so the alarm fires an hour from now.
        long delta = tenOclockTime - System.currentTimeMillis();
        if (delta >= 0) {
            return SystemClock.elapsedRealtime() + delta;
        } else {
            // A target already passed today moves to tomorrow: at 11:30, delta is -1.5 h, so the
            // alarm fires 22.5 h from now, and a firing just after the hour schedules the next
            // day.
            return SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000 + delta;
        }
    }

    private static long getTenOclockTime() {
        Calendar calendar = Calendar.getInstance();
        int timeOclock = Logs.getConfig().getTenOclockHour();
        Logs.debug(TAG_LOG_UPLOAD, "timeOclock=" + timeOclock);
        // Today's date at the configured hour with minutes and seconds zeroed, possibly earlier
        // than now.
        calendar.set(Calendar.HOUR_OF_DAY, timeOclock);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOG_UPLOAD.equals(action)) {
            //设置service动作

            intent.setClass(context, LogUploadService.class);
            // The incoming intent is reused, so the alarm-type extra travels on to
            // LogUploadService under the service action.
            intent.setAction("com.cydalin.spotmau.Log.Service.LOG_NORMAL_UPLOAD");
            //从intent中取值
            boolean isTenOclockAlarm = intent.getBooleanExtra(EXTRA_IS_TEN_CLOCK_ALARM, false);
            Logs.debug(TAG_LOG_UPLOAD, "LogUploadReceiver onReceive isTenOclockAlarm == " + isTenOclockAlarm);

            if (isTenOclockAlarm) {
                scheduleTenOclockAlarm();
            } else {
                // The interval is configured in seconds, and 1000L keeps the multiplication in
                // long arithmetic.
                scheduleIntervalAlarm(Logs.getConfig().getUploadInterval() * 1000L);
            }

            // On O and later the service must call startForeground promptly. Older versions use
            // startWakefulService, which holds a wake lock until the service calls
            // completeWakefulIntent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {

                //采用了WakefulBroadcastReceiver.startWakefulService（）方法，替代了startService()方法
                startWakefulService(context,intent);
            }
        }
    }

}
