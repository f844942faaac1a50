/*
 * Receives Huawei push callbacks and acts on three of them. A new token is reported through
 * MessageTokenUtils under the Huawei brand name, and a pass-through message opens the call screen.
 * A tapped notification becomes app navigation: the notification is cancelled by its id, and the
 * "pushMsg" extra is parsed as a JSON list of string maps. The first map's "ex" value is then
 * parsed into an SMessage, and MessageNotifier and PushGoAction start the target screen. Events
 * are handled only while ActivityTracker still holds MainActivity.
 */
package com.cydalin.ui.message.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.support.api.push.PushReceiver;
import com.cydalin.common.log.Logs;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.message.MessageTokenUtils;
import com.cydalin.ui.message.MessageUtils;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.PushGoAction;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class HuaweiPushReceiver extends PushReceiver {

    /**
     * 收到华为推送Token后上报
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Logs.debug("HuaweiPushReceiver", "HW Token为:" + token);
        // Tags the token with the Huawei brand name, the same update call the other brand
        // receivers make with their own brand.
        MessageTokenUtils.updateToken(token, PushBrand.HUAWEI.getBrandName());
    }


    /**
     * 收到透传消息时打开通话页面
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Only the "UTF-8" decode can throw here; if it does, both the log and the call-screen
            // launch are skipped.
            Logs.debug("HuaweiPushReceiver", "收到PUSH透传消息,消息内容为:" + new String(msg, "UTF-8"));
            openCallScreen(context);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns false for every message, whether or not decoding succeeded.
        return false;
    }

    private void openCallScreen(Context context) {
        // Starts MdbCallActivity with fixed "deviceId" and "imgCloudUrl" extras, so every
        // pass-through message opens the same call screen whatever its content.
        Intent intent = new Intent(context, MdbCallActivity.class);
        intent.putExtra("deviceId", "24445c7eeab077fc886acbaade324225");
        intent.putExtra("imgCloudUrl", "dev/24445c7eeab077fc886acbaade324225/20190325/20190325_110046420.jpg");
        // A receiver's Context is not an Activity, and Android rejects startActivity from a
        // non-activity context unless FLAG_ACTIVITY_NEW_TASK is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // 0 is the fallback when the extra is absent, and both cancel branches below treat 0 as
        // nothing to cancel.
        int notifyId = extras.getInt("pushNotifyId", 0);
        Logs.debug("HuaweiPushReceiver", "onEvent:" + event + " notifyId:" + notifyId);
        // When MainActivity is not alive, every event is dropped after logging, including those
        // that would otherwise reach super.onEvent.
        if (!ActivityTracker.getInstance().hasActivity(MainActivity.class.getSimpleName())) {
            Logs.debug("HuaweiPushReceiver", "onEvent:" + event + "main activity is not alived");
            return;
        }

        if (Event.NOTIFICATION_OPENED.equals(event)) {//通知被点击时回调
            String message = extras.getString("pushMsg");
            Logs.debug("HuaweiPushReceiver", "message:" + message);

            if (notifyId != 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }

            // Gson returns null for a null string, so a missing "pushMsg" ends at the null check
            // below. For input like [{"ex":"..."},{"ex":"..."}], only the first element is used.
            List<HashMap<String, String>> listMessages = new Gson().fromJson(message, new TypeToken<List<HashMap<String, String>>>() {
            }.getType());
            // 只处理第一条消息
            if (listMessages == null || listMessages.isEmpty()) {
                return;
            }
            // The "ex" value is itself a JSON string, so it is parsed a second time, into
            // SMessage.
            String ex = listMessages.get(0).get("ex");
            SMessage sMessage = new Gson().fromJson(ex, SMessage.class);
            GoMessage goMessage = MessageNotifier.buildNotifyInfo(sMessage, MessageNotifier.serialize(sMessage));
            new PushGoAction(context, goMessage.type).startIntent(goMessage);
        } else if (Event.NOTIFICATION_CLICK_BTN.equals(event)) {//富媒体选项点击时回调
            if (notifyId != 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
        } else {
            // Every event other than an open or a button click goes to the base PushReceiver.
            super.onEvent(context, event, extras);
        }
    }

    @Override
    public void onPushState(Context context, boolean state) {
        Logs.debug("HuaweiPushReceiver", "Push连接状态为:" + state);
    }
}
