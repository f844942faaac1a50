/*
 * Lazily created singleton that arms and cancels one one-shot RTC wakeup alarm whose broadcast
 * goes to AlarmHeartReceiver. The PendingIntent and AlarmManager are built once in the
 * constructor. startAlarm picks the alarm call by SDK level, and stopAlarm cancels that same
 * PendingIntent. Because the PendingIntent is always the same one, a new startAlarm replaces any
 * alarm still pending.
 */
package com.cydalin.spotmau.coredev.gpb.task;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;

public class AlarmHeartTask {

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private int sdkVersion;

    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the
     * instance once and thread-safely.
     */
    private static class InstanceHolder {
        private static final AlarmHeartTask INSTANCE = new AlarmHeartTask();
    }

    private AlarmHeartTask() {
        Context context = AppContext.getInstance().getApplication().getApplicationContext();
        // With a null context, alarmManager stays null and both startAlarm and stopAlarm do
        // nothing.
        if (context != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for this
            // intent on each call.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmHeartReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            sdkVersion = Build.VERSION.SDK_INT;
            Logs.debug("gpb#AlarmHeartTask", "startAlarm targetSdkVersion:" + sdkVersion);
        }
    }

    public static AlarmHeartTask getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 启动alarm
     *
     * @param time 毫秒
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startAlarm(int time) {
        // time is an offset from now in milliseconds, e.g. 60000 fires one minute after the call.
        if (alarmManager != null) {
            Logs.debug("gpb#AlarmHeartTask", "startAlarm: time="+time);
            // Below KitKat, set is already exact; from KitKat, setExact keeps it exact; from M,
            // setExactAndAllowWhileIdle also fires while the device is idle.
            if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
            } else if (sdkVersion < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
            }
        }
    }

    /**
     * 关闭alarm
     */
    public void stopAlarm() {
        try {
            if (alarmManager != null) {
                Logs.debug("gpb#AlarmHeartTask", "stopAlarm");
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            Logs.error("gpb#AlarmHeartTask", "stop alarm:"+e.toString());
        }
    }

}
