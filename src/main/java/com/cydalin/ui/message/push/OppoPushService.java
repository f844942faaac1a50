/*
 * Handles messages delivered by the OPPO push SDK's service. App messages and data messages are
 * passed to the base service and then logged. Command messages also drive navigation: their params
 * string is parsed as a JSON object, and its "ex" field is parsed into an SMessage.
 * MessageNotifier and PushGoAction then open the matching screen, following the same path as the
 * other brand receivers.
 */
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

public class OppoPushService extends com.coloros.mcssdk.PushService {

    @Override
    public void processMessage(Context context, com.coloros.mcssdk.mode.AppMessage appMessage) {
        // Each override calls the superclass first, so the SDK's own handling runs before the log
        // line.
        super.processMessage(context, appMessage);
        Logs.debug("OppoPushService", "AppMessage title: " + appMessage.getTitle() + "   content: " + appMessage.getContent());
    }


    @Override
    public void processMessage(Context context, com.coloros.mcssdk.mode.SptDataMessage sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        Logs.debug("OppoPushService", "SptDataMessage description: " + sptDataMessage.getDescription() + "   content: " + sptDataMessage.getContent());
    }


    @Override
    public void processMessage(Context context, com.coloros.mcssdk.mode.CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        Logs.debug("OppoPushService", "CommandMessage params: " + commandMessage.getParams() + "   content: " + commandMessage.getContent());

        try {
            String params = commandMessage.getParams();
            if (TextUtils.isEmpty(params)) {
                return;
            }

            // optString returns an empty string when "ex" is absent, which the next check turns
            // into a quiet return.
            String ex = new JSONObject(params).optString("ex");
            if (TextUtils.isEmpty(ex)) {
                return;
            }

            SMessage sMessage = new Gson().fromJson(ex, SMessage.class);
            GoMessage goMessage = MessageNotifier.buildNotifyInfo(sMessage, MessageNotifier.serialize(sMessage));
            new PushGoAction(context, goMessage.type).startIntent(goMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
