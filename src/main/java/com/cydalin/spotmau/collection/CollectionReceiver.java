/*
 * Schedules and relays the periodic collection work: startUpload arms an hourly wake-up alarm,
 * first due at once, and a daily one at 23:00 local time. When an alarm fires, onReceive re-arms
 * the one that fired and forwards the same intent, extras included, to CollectionService.
 * Broadcasts from UsageLogger.rotateLogFile take the same forwarding path, so their upload extras
 * reach the service unchanged.
 */
package com.cydalin.spotmau.collection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CollectionReceiver extends WakefulBroadcastReceiver {

    public CollectionReceiver () {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retargeting the intent keeps the action and extras that CollectionService reads.
        intent.setClass(context, CollectionService.class);
        if ("com.cydalin.spotmau.collection.receiver.NORMAL_LOG_FILE".equals(intent.getAction())) {
            boolean isOclockAlarm = intent.getBooleanExtra("is_tenOclock_alarm",false);
            // The daily alarm is one-shot, so each firing books the next 23:00; the hourly one
            // books the next hour (3,600,000 ms).
            if(isOclockAlarm){
                Logs.info("Collection", "Collection receiver onReceive:timer oclock alarm ");//定点闹钟到了，再设置下一个定点闹钟
                startTenOclockRepeat();
            }else{
                Logs.info("Collection", "Collection receiver onReceive:normal repeat alarm ");//定时闹钟到了，再设置一个60分钟后的闹钟
                startOneHourRepeat(60 * 60 * 1000);
            }
        }
        // From API 26 a receiver may not start a background service, so a foreground start is
        // used; below that a wake lock is held until the service completes the intent.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            startWakefulService(context, intent);
        }
    }

    /**
     * Interval 0 makes the hourly alarm fire almost at once; repeated calls replace both alarms
     * rather than adding more.
     */
    public static void startUpload() {
        Logs.debug("Collection", "startUploadLogTask");
       startOneHourRepeat(0);
        startTenOclockRepeat();
    }

    /**
     * 设置采集闹钟，在 interval 毫秒后触发。
     */
    private static void startOneHourRepeat(long interval) {
        Logs.debug("Collection", "startOneOneHourRepeat");
        Intent intent = new Intent("com.cydalin.spotmau.collection.receiver.NORMAL_LOG_FILE");
        intent.setComponent(new ComponentName(AppContext.getInstance().getPackageName(), "com.cydalin.spotmau.collection.CollectionReceiver"));

        // PendingIntent matching ignores extras, so request codes 10001 and 10002 are what keep
        // the hourly and daily alarms apart.
        PendingIntent pIntent = PendingIntent.getBroadcast(AppContext.getInstance().getAppContext(), 10001, intent, 0);
        AlarmManager alarmManager = (AlarmManager) AppContext.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancelling first leaves at most one pending alarm per request code; without an
            // AlarmManager nothing is scheduled.
            alarmManager.cancel(pIntent);
        } else {
            return;
        }
        Logs.debug("Collection", "interval="+interval);
        long startTime = SystemClock.elapsedRealtime();
        startTime += interval;
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the alarm may fire anywhere in a 300,000 ms (five-minute) window, so the
            // system can batch it with other alarms.
            alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime
                    , 300000, pIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, pIntent);
        }
    }
    private static void startTenOclockRepeat() {
        Logs.debug("Collection", "startTenOclockRepeat");
        Intent intent = new Intent("com.cydalin.spotmau.collection.receiver.NORMAL_LOG_FILE");
        intent.setComponent(new ComponentName(AppContext.getInstance().getPackageName(), "com.cydalin.spotmau.collection.CollectionReceiver"));
        intent.putExtra("is_tenOclock_alarm",true);

        PendingIntent pIntent = PendingIntent.getBroadcast(AppContext.getInstance().getAppContext(), 10002, intent, 0);
        AlarmManager alarmManager = (AlarmManager) AppContext.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pIntent);
        } else {
            return;
        }
        long triggerTime = computeTriggerTime();
        Logs.debug("Collection", "startTenOclockRepeat:triggerTime="+triggerTime);
        if (triggerTime <= 0){
            Logs.debug("Collection", "startTenOclockRepeat:invalid triggerTime <= 0"  );

            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime
                    , 300000, pIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pIntent);
        }
    }

    /**
     * Converts today's 23:00 into the elapsed-realtime base, adding one day (86,400,000 ms) if
     * that time has passed. At 23:30 the distance is -1,800,000 ms, which gives a trigger
     * 84,600,000 ms (23.5 hours) from now.
     */
    private static long computeTriggerTime() {
        long time = getTenOclockMillis();
        Logs.debug("Collection", "startTenOclockRepeat:triggerTime="+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time)) );

        long distanceToTriggerTime = time-System.currentTimeMillis();
        if(distanceToTriggerTime >= 0){
            return SystemClock.elapsedRealtime()+ distanceToTriggerTime;
        }else{
            return SystemClock.elapsedRealtime()+ 86400000L + distanceToTriggerTime;
        }
    }

    /**
     * Milliseconds keep their current value, so the target can be up to 999 ms past 23:00:00.
     */
    private static long getTenOclockMillis() {
        Calendar c = Calendar.getInstance();
        int timeOclock = 23;
        Logs.debug("Collection", "timeOclock="+timeOclock );
        c.set(Calendar.HOUR_OF_DAY, timeOclock);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

}
