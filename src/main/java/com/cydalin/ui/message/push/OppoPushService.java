package com.cydalin.ui.message.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.common.log.Logs;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.message.MessageUtils;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.PushGoAction;

import org.json.JSONObject;

/**
 * Each override calls the superclass first, then adds its own handling.
 */
public class OppoPushService extends com.coloros.mcssdk.PushService {

    @Override
    public void a(Context context, com.coloros.mcssdk.e.a appMessage) {
        super.a(context, appMessage);
        Logs.debug("OppoPushService", "AppMessage title: " + appMessage.b() + "   content: " + appMessage.a());
    }


    @Override
    public void a(Context context, com.coloros.mcssdk.e.d sptDataMessage) {
        super.a(context, sptDataMessage);
        Logs.debug("OppoPushService", "SptDataMessage description: " + sptDataMessage.b() + "   content: " + sptDataMessage.a());
    }


    @Override
    public void a(Context context, com.coloros.mcssdk.e.b commandMessage) {
        super.a(context, commandMessage);
        Logs.debug("OppoPushService", "CommandMessage params: " + commandMessage.e() + "   content: " + commandMessage.b());

        // Everything is caught, so a malformed payload is printed instead of thrown out of the
        // callback.
        try {
            String params = commandMessage.e();
            if (TextUtils.isEmpty(params)) {
                return;
            }

            // params must be a JSON object. optString gives "" for a missing key, so the check
            // below also stops that case.
            String ex = new JSONObject(params).optString("ex");
            if (TextUtils.isEmpty(ex)) {
                return;
            }

            SMessage sMessage = new Gson().fromJson(ex, SMessage.class);
            GoMessage goMessage = MessageUtils.buildNotifyInfo(sMessage, MessageNotifier.serialize(sMessage));
            new PushGoAction(context, goMessage.target).startIntent(goMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
