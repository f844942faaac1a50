/*
 * Tracks two timed flags for the LED detail screen. waitingForResult stays true while a
 * mode-change dialog is shown, and suppressStatus stays true for two seconds after a user command.
 * sendMode opens the dialog and sends the mode; a failure closes the dialog at once, while success
 * starts a five-second timeout in case no status echo arrives. handleStatusUpdate checks the
 * changed keys: mode or status keys close the dialog and always pass, while colour and brightness
 * keys are dropped during suppression. All timers share one Handler bound to the constructing
 * thread's Looper.
 */
package com.cydalin.ui.device.led;

import android.app.Activity;
import android.os.Handler;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.led.LedLightDevice;
import com.cydalin.ui.support.ProgressDialogHelper;

import java.util.List;

/**
 * LED灯控制逻辑
 */
public class LedLightController {

    private LedLightDevice ledDevice;
    private Activity activity;
    private ProgressDialogHelper loadingDialog;

    private boolean waitingForResult = false;
    private Handler handler;
    private static final int TIMEOUT_MS = 5000;

    public LedLightController(LedLightDevice ledDevice, Activity activity) {
        this.ledDevice = ledDevice;
        this.activity = activity;
        loadingDialog = new ProgressDialogHelper(activity);
        this.handler = new Handler();
    }

    /**
     * Closes the dialog silently when the device never reports a mode or status key after a
     * successful mode command.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            waitingForResult = false;
            loadingDialog.cancel();
        }
    };

    /**
     * A change to either of these keys ends a mode change. Changes to the keys in the second array
     * are the ones a recent user command may echo stale values for.
     */
    private String[] modeKeys = {"mode", "status"};
    private String[] statusKeys = {"hue_h", "hue_bris", "white_bris", "white_ct"};

    /**
     * Briefly suppresses status updates after a user change.
     */
    private boolean suppressStatus = false;
    private Runnable suppressReset = new Runnable() {
        @Override
        public void run() {
            suppressStatus = false;
        }
    };

    /**
     * Send a mode command to the device and show loading.
     */
    public void sendMode(int mode) {
        showLoading(mode);
        ledDevice.setMode(mode, 12000, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                onControlResult(code);
                // A failure closes the dialog immediately. On success, the timeout is armed only
                // if a status update has not already closed the dialog.
                if (code != 200) {
                    hideLoading();
                } else if (waitingForResult) {
                    handler.postDelayed(timeoutTask, TIMEOUT_MS);
                }
            }
        });
    }

    /**
     * Show error toast if control command failed.
     */
    public void onControlResult(int code) {
        if (code != 200) {
            loadingDialog.showToastText(activity.getString(R.string.led_control_error));
        }
    }

    /**
     * Check if a status update should be ignored (user just interacted).
     * @return true if the update should be processed, false if suppressed
     */
    public boolean handleStatusUpdate(List<String> fillterList) {
        // Mode keys take priority: an update listing both "mode" and "hue_h" passes even during
        // suppression. An update with neither key set also passes, as does a null list.
        if (matchesModeKeys(fillterList)) {
            if (waitingForResult) {
                hideLoading();
            }
            return true;
        }
        if (suppressStatus && matchesStatusKeys(fillterList)) {
            return false;
        }
        return true;
    }

    /**
     * Cancel pending operation when device disconnects.
     */
    public void cancelPending() {
        if (waitingForResult) {
            hideLoading();
        }
    }

    /**
     * Suppresses async status updates for a short time after user interaction.
     */
    public void suppressUpdates() {
        // Removing and reposting restarts the window. For example, commands sent 1.5 s apart keep
        // updates suppressed until 2 s after the second one.
        handler.removeCallbacks(suppressReset);
        handler.postDelayed(suppressReset, 2000);
        suppressStatus = true;
    }

    private void showLoading(int mode) {
        loadingDialog.showCancelable(activity.getString(R.string.led_set_mode), false);
        waitingForResult = true;
    }

    private void hideLoading() {
        // Also removes the pending timeout, so a stale timer cannot close a later mode's dialog.
        loadingDialog.cancel();
        waitingForResult = false;
        handler.removeCallbacks(timeoutTask);
    }

    private boolean matchesModeKeys(List<String> fillterList) {
        if (fillterList != null) {
            for (String key : modeKeys) {
                if (fillterList.contains(key)) return true;
            }
        }
        return false;
    }

    private boolean matchesStatusKeys(List<String> fillterList) {
        if (fillterList != null) {
            for (String key : statusKeys) {
                if (fillterList.contains(key)) return true;
            }
        }
        return false;
    }

}
