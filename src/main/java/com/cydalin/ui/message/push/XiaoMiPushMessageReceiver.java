/*
 * Receives Xiaomi push callbacks. A successful "register" command reports its first argument as
 * the Xiaomi token. A tapped notification's "ex" extra is parsed into an SMessage and opened
 * through MessageNotifier and PushGoAction, like the other brands. Pass-through messages, arrival
 * notices and other command results are only logged.
 */
package com.cydalin.ui.message.push;

import android.content.Context;

import com.google.gson.Gson;
import com.cydalin.common.log.Logs;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.message.MessageTokenUtils;
import com.cydalin.ui.message.MessageUtils;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.PushGoAction;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

public class XiaoMiPushMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {

    private final static String TAG = "XiaoMiPushMessageReceiver";

    /**
     * 接收注册结果的回调
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Takes the first command argument, or null when the list is null or empty, so nothing
        // indexes past the end.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // The token is reported only when the command is "register" and the result code is 0; on a
        // failure, cmdArg1 is still logged below.
        if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0L) {
            MessageTokenUtils.updateToken(cmdArg1, PushBrand.XIAOMI.getBrandName());
        }
        Logs.debug(TAG, "onReceiveRegisterResult:" + cmdArg1);
    }

    /**
     * 接收透传消息的回调
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logs.debug(TAG, "onReceivePassThroughMessage:" + miPushMessage.getContent());
    }


    /**
     * 通知栏消息点击回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // Unlike the Huawei path, the "ex" value comes straight from the extra map, with no
        // wrapping JSON list.
        SMessage sMessage = new Gson().fromJson(miPushMessage.getExtra().get("ex"), SMessage.class);
        GoMessage goMessage = MessageNotifier.buildNotifyInfo(sMessage, MessageNotifier.serialize(sMessage));
        new PushGoAction(context, goMessage.type).startIntent(goMessage);
        Logs.debug(TAG, "onNotificationMessageClicked:" + miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logs.debug(TAG, "onNotificationMessageArrived:" + miPushMessage.getContent());
    }


    /**
     * 接收客户端向服务器发送命令消息后返回的响应
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Missing positions become null; for example, a single-argument command logs "arg2:null".
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logs.debug(TAG, "command:" + command + " arg1:" + cmdArg1 + " arg2:" + cmdArg2);

    }
}
