/*
 * Turns incoming messages into system notifications through BaseNotifier when vendor push is not
 * available, and handles the click and removal broadcasts that MessageNotifyReceiver forwards.
 * Messages whose go action is displayable share notification id 0x111 and an unread counter, so a
 * later batch can replace the single notification with a summary of the count; other messages each
 * get a random id. The clicked message travels as JSON in the content intent and is turned back
 * into a GoMessage whose target is launched.
 */
package com.cydalin.ui.message.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.db.bean.EzSMessage;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.message.MessageTypeUtils;
import com.cydalin.ui.message.notify.action.GoActionRegistry;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.push.PushBrandManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageNotifier extends BaseNotifier implements OnMessageChangeCallback {

    /**
     * The single instance; the receiver reaches it through getInstance, so the unread count
     * persists here across notifications.
     */
    private static MessageNotifier INSTANCE = new MessageNotifier();

    /**
     * Return the global instance of this class.
     *
     * @return the global level instance
     */
    public static MessageNotifier getInstance() {
        return INSTANCE;
    }

    private MessageNotifier() {
    }

    /**
     * build GoMessage
     *
     * @param message
     * @param body
     * @return 返回GoMessage
     */
    public static GoMessage buildNotifyInfo(SMessage message, String body) {
        GoMessage process = new GoMessage();
        // A null message yields an empty GoMessage.
        if (message != null) {
            process.type = MessageTypeUtils.getMessageCustomGo(message);
            process.extra = "";
            process.homeId = message.getBody().getBasicInfo().getHomeId();
            process.operatorId = message.getBody().getBasicInfo().getOperatorId();
            process.deviceId = message.getBody().getBasicInfo().getDevId();
            // The device id falls back from the body's basic info to the ex entry device_id, then
            // to dev_id.
            if (TextUtils.isEmpty(process.deviceId)) {
                process.deviceId = (String) message.getEx().get("device_id");
                if (TextUtils.isEmpty(process.deviceId)) {
                    process.deviceId = (String) message.getEx().get("dev_id");
                }
            }
            process.url = message.getExMsgUrlFromEx();
            process.msgData = body;
        }
        return process;
    }

    /**
     * serialize message
     *
     * @param message
     * @return 返回serialized messagett
     */
    public static String serialize(SMessage message) {
        if (message != null) {
            return JsonUtils.toJson(message);
        }
        return "";
    }

    /**
     * deserialize message
     *
     * @param messagett
     * @return
     */
    public static SMessage deserialize(String messagett) {
        // Empty input and a parse error both give null; onNotifyClick then builds an empty
        // GoMessage from it.
        if (!TextUtils.isEmpty(messagett)) {
            try {
                return (SMessage) JsonUtils.fromJson(messagett, SMessage.class);
            } catch (Exception e) {
                Logs.error("notify", "ex:" + Log.getStackTraceString(e));
            }
        }
        return null;
    }

    /**
     * Counts displayable messages posted since the shared 0x111 notification was last removed or
     * clicked.
     */
    private int unreadCount = 0;

    /**
     * 显示消息
     * @param list
     */
    public void showMessages(List<SMessage> list) {
        if (list == null || list.isEmpty()) return;

        NotifyInfo info = new NotifyInfo();

        // Only the first message decides the title, text and target; the rest only raise
        // unreadCount.
        SMessage msg = list.get(0);

        EzSMessage ezMsg = msg.transformToEzSMessage();

        // set info
        String customGo = MessageTypeUtils.getMessageCustomGo(msg);
        info.cancelPrevious = GoActionRegistry.getInstance().getAction(customGo).isDisplayable(null);
        if (info.cancelPrevious) {
            // Example: count 0 and a batch of one displayable message gives 1, so that message is
            // shown itself under id 0x111; a next batch of two raises it to 3 and replaces it with
            // the summary text for 3. Non-displayable messages leave the count alone and get a
            // random id, so they stack as separate notifications.
            unreadCount += list.size();
        }

        if (info.cancelPrevious && unreadCount > 1) {
            // title
            info.title = AppContext.getInstance().getAppConfig().getAppName();
            // text
            info.text = ResourceUtil.getFormattedString(R.string.msg_notification_hint, new Object[]{unreadCount});
            // id
            info.id = 0x111;

            // The summary's click carries a placeholder built from the first message, not the
            // message itself.
            info.contentIntent = createContentPendingIntent(
                    buildPlaceholderMessage(ezMsg), 0x111);
        } else {
            // title
            info.title = ezMsg.getBodyTitle();
            // text
            info.text = ezMsg.getBodyText();
            // id
            info.id = info.cancelPrevious ? 0x111 : new Random().nextInt();

            info.contentIntent = createContentPendingIntent(msg, info.id);
        }

        // post
        postNotification(info);
    }

    /**
     * Overwrites title and text on the given EzSMessage and blanks the custom_go and rule_id ex
     * entries of the rebuilt message.
     */
    private SMessage buildPlaceholderMessage(EzSMessage ezmsg) {
        ezmsg.setBodyTitle("default");
        ezmsg.setBodyText("default");
        SMessage wsmsg = new SMessage();
        wsmsg.transformFromEzSMessage(ezmsg);
        if (wsmsg.getEx() != null) {
            wsmsg.getEx().put("custom_go", "");
            wsmsg.getEx().put("rule_id", "");
        }
        return wsmsg;
    }

    /**
     * on notify remove
     *
     * @param intent
     */
    @Override
    public void onNotifyRemove(Intent intent) {
        super.onNotifyRemove(intent);
        int notifyId = intent.getIntExtra("NOTIFY_ID", -1);
        // Only removal of the shared 0x111 notification resets the count; -1 is the default when
        // the intent carries no id.
        if (notifyId == 0x111) {
            unreadCount = 0;
        }
    }

    /**
     * create content pending intent
     *
     * @param message
     * @param notifyId
     * @return 返回 PendingIntent 类型值
     */
    protected PendingIntent createContentPendingIntent(SMessage message, int notifyId) {
        Intent intent = MessageNotifyReceiver.createContentIntent();
        intent.putExtra("msg_content", serialize(message));
        intent.putExtra("NOTIFY_ID", notifyId);
        intent.setPackage(context.getPackageName());
        // A random request code keeps each PendingIntent distinct; with flag 0, an intent
        // differing only in extras would otherwise get an existing PendingIntent holding the old
        // msg_content.
        return PendingIntent.getBroadcast(context, new Random().nextInt(), intent, 0);
    }

    /**
     * on notify click
     *
     * @param intent
     */
    public void onNotifyClick(Intent intent) {
        String messagett = intent.getStringExtra("msg_content");
        SMessage message = deserialize(messagett);
        Logs.debug("notify", "onNotifyClick ");
        launchGoMessage(buildNotifyInfo(message, messagett));
        // A click counts as removal too, so clicking the summary also resets unreadCount.
        onNotifyRemove(intent);
    }

    @Override
    public void onMessageChange(ArrayList<SMessage> aryList) {
        // Local notifications are posted only when the vendor push channel is not supported.
        if (!PushBrandManager.getInstance().isPushSupported()) {
            showMessages(aryList);
        }
    }

    /**
     * Contact and unread-count changes post nothing.
     */
    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> aryList) {

    }

    @Override
    public void onUnreadChange() {

    }
}
