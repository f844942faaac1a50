/*
 * Keeps the device awake and the keyguard off while the call screen lives. onCreate takes a wake
 * lock that also turns the screen on and disables the keyguard; onDestroy releases the wake lock
 * and re-enables the keyguard. Both handles are set to null after release, so a second
 * exitCallMode does nothing.
 */
package com.cydalin.ui.mdb.controller;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.ui.mdb.activity.MdbCallActivity;

public class CallController extends BasePresenter {

    private MdbCallActivity activity;

    private PowerManager.WakeLock wakeLock;
    private KeyguardManager keyguardManager = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;

    public CallController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        this.activity = (MdbCallActivity) activity;
    }

    @Override
    public void init() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        enterCallMode();
        Logs.debug("MdbCallController", "onCreate: ...");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        exitCallMode();
        Logs.debug("MdbCallController", "onDestory: ...");
    }

    /// 开始通话
    public void enterCallMode() {
        // 唤醒设备
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on, and SCREEN_DIM_WAKE_LOCK keeps
        // it on at least dimmed; the tag carries the class name.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "CALL_ACTIVITY#" + getClass().getName());

        if (wakeLock != null) {
            // acquire is called with no timeout, so the lock stays held until exitCallMode
            // releases it.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        // 禁用keyguard
        keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            // The keyguard lock handle is kept so exitCallMode can re-enable the keyguard later.
            keyguardLock = keyguardManager.newKeyguardLock("unlock");
            keyguardLock.disableKeyguard();
            Logs.debug("MdbCallController", "enterIncallMode: disableKeyguard...");
        }

        Logs.debug("MdbCallController", "initProwerManager: mKeyguardManager=" + keyguardManager);
    }

    /// 退出通话
    public void exitCallMode() {
        // Errors while releasing are only logged, so onDestroy does not throw from here.
        try {
            //重新启用自动加锁
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
                Logs.debug("MdbCallController", "releaseWakeLock: WakeLock.release ...");
            }

            if (keyguardLock != null) {
                // Undoes the disableKeyguard call from enterCallMode.
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
                Logs.debug("MdbCallController", "releaseWakeLock: reenableKeyguard....");
            }

        } catch (Exception ex) {
            Logs.debug("MdbCallController", ex.getMessage());
        }
    }
}
