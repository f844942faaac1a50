/*
 * Handles the UI side of a forced logout or a password problem by sending the user from the
 * resumed activity to the login screen. Static flags coordinate this: loggedOut must be set
 * elsewhere before showLogoutDialog acts, logoutDialogShowing prevents a second dialog, and
 * reloginPending gates reloginOnPasswordError. Each entry point returns without acting when
 * ActivityTracker reports no resumed activity.
 */
package com.cydalin.ui.usr.utils;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.view.CustomDialog;

import java.util.Calendar;

public class UserSessionManager {

    /**
     * Set outside this class; showLogoutDialog acts only while this is true, and clears it when a
     * button is pressed.
     */
    public static boolean loggedOut = false;
    public static boolean logoutDialogShowing = false;

    public static void showLogoutDialog() {
        // Returns when no logout was flagged or a dialog is already up, so repeated calls show
        // only one dialog.
        if (!loggedOut || logoutDialogShowing) {
            return;
        }
        final Activity activity = ActivityTracker.getInstance().getResumedActivity();
        // The flags are left unchanged here, so a later call can still show the dialog.
        if (activity == null) {
            return;
        }
        logoutDialogShowing = true;
        Logs.debug("UserManager", "showDialogForBelogout:" + activity);
        CustomDialog dialog = new CustomDialog(activity);
        // Together with setCanceledOnTouchOutside(false), this makes a button press the only way
        // to end the dialog and reset the flags.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title_caution);
        dialog.setTitleColor(R.color.public_color_main);
        dialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.user_logged_out_relogin));
        dialog.setMessage(String.format(ResourceUtil.getString(R.string.user_logged_out_hint), getCurrentTime()));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog customDialog) {
                switch (type) {
                    // Both buttons do the same thing: open login, close the dialog, reset
                    // DeviceCenter and cancel all queued commands.
                    case leftButton:
                        startLoginActivity(activity);
                        customDialog.cancel();
                        DeviceCenter.getInstance().reset();
                        CommandQueue.getInstance().cancelAll();
                        break;
                    case rightButton:
                        startLoginActivity(activity);
                        customDialog.cancel();
                        DeviceCenter.getInstance().reset();
                        CommandQueue.getInstance().cancelAll();
                        break;
                    default:
                        break;
                }
                // Reset for every button type, which lets a future logout show the dialog again.
                loggedOut = false;
                logoutDialogShowing = false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }

    /**
     * Returns local time as hour:minute in 24-hour form for the logout hint, padding only the
     * minute, for example 9:05 or 14:30.
     */
    public static String getCurrentTime() {
        String time = null;
        Calendar c = Calendar.getInstance();//可以对每个时间域单独修改
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        if (minute < 10) {
            time = hour + ":0" + minute;
        } else {
            time = hour + ":" + minute;
        }
        return time;
    }


    public static boolean reloginPending = false;

    public static void reloginOnPasswordError() {
        // Acts only after reloginPending has been set elsewhere.
        if (!reloginPending) {
            return;
        }
        Activity topActivity = ActivityTracker.getInstance().getResumedActivity();
        // The flag is kept, so a later call can retry once an activity is resumed.
        if (topActivity == null) {
            Logs.verbose("UserManager", "gpb relogin topactivity is null：");
            return;
        }
        // The user is already on the login or splash screen, so the request is dropped and the
        // flag cleared.
        if (topActivity instanceof UserLoginActivity || topActivity instanceof SplashActivity) {
            reloginPending = false;
            return;
        }
        Logs.debug("UserManager", "gpb pwderror relogin");
        TokenUtils.saveLoginPassword(null);
        topActivity.startActivity(new Intent(topActivity, UserLoginActivity.class));
        reloginPending = false;
        ToastUtils.showShort(topActivity, ResourceUtil.getString(R.string.user_logout_pwderr));
    }

    /**
     * Unlike reloginOnPasswordError, this needs no flag and does not skip SplashActivity; it
     * clears the saved password and opens login whenever a non-login activity is resumed.
     */
    public static void reloginOnPasswordChanged() {
        Activity activity = ActivityTracker.getInstance().getResumedActivity();
        Logs.debug("UserManager", "gpb pwdchangged relogin topactivity：" + activity);
        if (activity == null || activity instanceof UserLoginActivity) {
            return;
        }
        TokenUtils.saveLoginPassword(null);
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
        ToastUtils.showShort(activity, ResourceUtil.getString(R.string.user_logout_pwdchanged));
    }
}
