/*
 * Routes app-wide broadcast actions to the session, notification and update helpers. onReceive
 * compares the intent's action against fixed action strings and runs at most one branch. Logout
 * and password-error branches go through the static state and calls of UserSessionManager, and the
 * force-update branch goes through AppForceUpdateUtils.
 */
package com.cydalin.ui.usr.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.log.Logs;
import com.cydalin.ui.device.action.AppForceUpdateUtils;
import com.cydalin.ui.doorlock.notify.QuickNotificationManager;

public class CommonReceiver extends BroadcastReceiver {
    private static final String logTag = CommonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() can be null; each comparison puts the literal first, so a null action
        // matches no branch and nothing happens.
        final String action = intent.getAction();
        if ("com.cydalin.com.SHOW_LOGOUT_DIALOG".equals(action)) {
            // 需要退出登录
            Logs.debug(logTag, "action:" + action);
            // The loggedOut flag is raised before the dialog is requested, so code run by
            // showLogoutDialog already sees the session as ended.
            UserSessionManager.loggedOut = true;
            UserSessionManager.showLogoutDialog();
            //取消无后台通知栏
            QuickNotificationManager.getInstance().cancelNotification();
        } else if ("com.cydalin.com.cbox.upgrade".equals(action)) {
            // The upgrade action is only logged here; no further work is triggered.
            Logs.debug(logTag, "action:" + action);
        } else if ("com.cydalin.com.app.not_background.touser".equals(action)) {
            // in background and show dialog
            UserSessionManager.showLogoutDialog();
            // and then login
            UserSessionManager.reloginOnPasswordError();
        } else if ("com.cydalin.com.cbox.app.need.upgrade".equals(action)) {
            // set flag
            Logs.debug(logTag, "action:" + action);
            // The flag is raised before showForceUpdateDialog so it is already set when the intent is
            // handled.
            AppForceUpdateUtils.forceUpdateEnabled = true;
            AppForceUpdateUtils.showForceUpdateDialog(intent);
        } else if ("com.cydalin.user.autolog_errpwd".equals(action)) {
            Logs.debug(logTag, "action:" + action);
            // reloginPending is set before reloginOnPasswordError runs, so that call sees a
            // relogin as already pending.
            UserSessionManager.reloginPending = true;
            UserSessionManager.reloginOnPasswordError();
        } else if ("com.cydalin.user.changepwd".equals(action)) {
            // 密码修改后服务器返回该通知，需要重新登录
            UserSessionManager.reloginOnPasswordChanged();
        }
    }
}
