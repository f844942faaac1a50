/*
 * A BaseGoAction for push notifications. The login screen is the target page and MainActivity is
 * the main screen. Having no tracked activity counts as not logged in, which routes the message
 * through the splash screen. Static helpers replay a stored push bundle, and build a ringing
 * message together with its bundle in the same key format.
 */
package com.cydalin.ui.message.notify.go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydalin.common.util.JsonUtils;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.db.bean.EzSMessage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.usr.activity.UserLoginActivity;

public class PushGoAction extends BaseGoAction {

    public PushGoAction(Context context, String type) {
        super(context, type);
    }

    @Override
    protected Class getTargetClass() {
        return UserLoginActivity.class;
    }

    @Override
    protected Class getMainClass() {
        return MainActivity.class;
    }

    @Override
    protected Intent createSplashIntent(GoMessage msg) {
        Intent splash = new Intent(context, SplashActivity.class);
        splash.putExtra("key_msg_bundle", buildBundle(msg));
        return splash;
    }

    @Override
    public void handleInBackground(final GoMessage msg) {
        startMainWithMessage(msg);
    }

    @Override
    protected boolean isNotLoggedIn(GoMessage msg) {
        // No tracked activity means the app has no screen open, and this class treats that as not
        // logged in.
        return !ActivityTracker.getInstance().hasActivities();
    }


    public static void handlePushMessage(final Context context, Bundle pushMessageBundle) {
        if (pushMessageBundle != null) {
            // Reads the same "push_msg_data" key that buildBundle and toBundle write. A null
            // bundle or empty data does nothing.
            String dataStr = pushMessageBundle.getString("push_msg_data");
            if (!TextUtils.isEmpty(dataStr)) {
                SMessage message = MessageNotifier.deserialize(dataStr);
                GoMessage goMsg = MessageNotifier.buildNotifyInfo(message, dataStr);
                PushGoAction action = new PushGoAction(context, goMsg.type);
                // launch uses only the action's intent, skipping the checks in resolveIntent.
                action.launch(goMsg);
            }
        }

    }

    public static EzSMessage createRingingMessage(int homeId, String devId) {

        EzSMessage message = new EzSMessage();
        // EVENT_MDB_RINGING is registered to DeviceRingingAction, so this message resolves to the
        // ring-call screen.
        message.setCustomGoValue("EVENT_MDB_RINGING");
        message.setHomeId(homeId);
        message.setBodyBasicDevId(devId);
        return message;
    }

    public static Bundle toBundle(EzSMessage message) {
        Bundle bundle = new Bundle();
        // The message is stored as JSON under the key that handlePushMessage reads back and
        // deserializes.
        bundle.putString("push_msg_data", JsonUtils.toJson(message));
        bundle.putInt("family_id", message.getHomeId());
        return bundle;
    }

}
