/*
 * Receives vivo push callbacks. A registration id is reported as the vivo token, and a tapped
 * notification is turned into app navigation.
 */
package com.cydalin.ui.message.push;

import android.content.Context;

import com.google.gson.Gson;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.cydalin.common.log.Logs;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.message.MessageTokenUtils;
import com.cydalin.ui.message.MessageUtils;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.PushGoAction;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {


    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        Logs.debug("PushMessageReceiver", "onNotificationMessageClicked:" + message);
        // The "ex" parameter carries the SMessage JSON as a String. Navigation then
        // follows the same path as the other brands.
        SMessage sMessage = new Gson().fromJson(message.getParams().get("ex"), SMessage.class);
        // buildNotifyInfo receives both the parsed message and its serialized form, and the
        // resulting type selects the PushGoAction.
        GoMessage goMessage = MessageNotifier.buildNotifyInfo(sMessage, MessageNotifier.serialize(sMessage));
        new PushGoAction(context, goMessage.type).startIntent(goMessage);
    }


    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logs.debug("PushMessageReceiver", "onReceiveRegId: " + regId);
        // Follows the same token path as the other brands, tagged with the vivo brand name.
        MessageTokenUtils.updateToken(regId, PushBrand.VIVO.getBrandName());
    }
}
