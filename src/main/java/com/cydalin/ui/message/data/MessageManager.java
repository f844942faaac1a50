/*
 * Loads, converts and orders the messages of one conversation for display. Each query goes to the
 * message service with the current family and user, and toUMessage converts the returned SMessage
 * records. addMessages merges them into the messages list, re-sorts it newest first and recomputes
 * the day separator labels. buildQueryRequest pages relative to that list, so its first and last
 * entries decide what loadNewer and loadOlder fetch next.
 */
package com.cydalin.ui.message.data;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.api.OnMessagesCallback;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.message.filter.MessageFilter;
import com.cydalin.ui.message.notify.MessageNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MessageManager {
    private MessageFilter listener;
    private MessageMaster messageService;
    private MessageContact contact;
    /**
     * Accumulates every loaded page for this contact, kept sorted newest first by createTimeText;
     * getMessages exposes this same list.
     */
    private List<UMessage> messages = new LinkedList<>();
    private Handler handler = new Handler();

    public MessageManager(MessageFilter listener, MessageContact contact) {
        this.listener = listener;
        messageService = MessageMaster.Companion.getInstance();
        this.contact = contact;
    }

    /**
     * Passes buildQueryRequest(true), which anchors on the last (oldest) loaded entry with step
     * −20. The callback receives only the new batch.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadOlder(final ResultCallback<List<UMessage>> callback) {
        final int userId = ComponentHub.getComponent(UserSession.class).getUserId();
        messageService.queryMessage(FamilyManager.getId(), userId, buildQueryRequest(true), new OnMessagesCallback() {
            @Override
            public void onCallback(ArrayList<SMessage> smessages) {
                if (smessages != null) {
                    Logs.debug("getMoreMessageList " + smessages.toString());
                }
                List<UMessage> uMessages = toUMessages(smessages);

                addMessages(uMessages);
                if (callback != null)
                    callback.onResultCallback(200, uMessages);
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public void loadNewer(final ResultCallback<List<UMessage>> callback) {
        final int userId = ComponentHub.getComponent(UserSession.class).getUserId();
        // Anchors on the first (newest) loaded entry with step 20. Each reply clears the contact's
        // unread count before the batch is merged.
        messageService.queryMessage(FamilyManager.getId(), userId, buildQueryRequest(false), new OnMessagesCallback() {
            @Override
            public void onCallback(ArrayList<SMessage> smessages) {

                // 更新消息状态
                messageService.clearUnreadCount(FamilyManager.getId(), userId, buildReadRequest());

                List<UMessage> uMessages = toUMessages(smessages);
                addMessages(uMessages);
                if (callback != null)
                    callback.onResultCallback(200, uMessages);
            }
        });
    }

    /**
     * 获取消息详情
     */
    public void queryMessagesByType(final long messageId, final Type type, final ResultCallback<List<UMessage>> callback) {
        final int userId = ComponentHub.getComponent(UserSession.class).getUserId();

        messageService.queryMessageById(FamilyManager.getId(), userId, messageId, new OnMessagesCallback() {
            @Override
            public void onCallback(ArrayList<SMessage> smessages) {
                // Clears the unread mark for this one message id, then keeps only the returned
                // messages whose type equals the requested one.
                messageService.clearUnreadMessageById(FamilyManager.getId(), userId, messageId);

                List<UMessage> uMessages = toUMessages(smessages);
                List<UMessage> filteredUMessages = new ArrayList<>();
                for (UMessage uMessage : uMessages) {
                    if (uMessage.type.equals(type)) {
                        filteredUMessages.add(uMessage);
                    }
                }
                // Unlike the loaders, this callback receives the whole accumulated list, not just
                // the filtered batch.
                addMessages(filteredUMessages);
                if (callback != null)
                    callback.onResultCallback(200, messages);
            }
        });
    }

    private UnreadQueryParams buildReadRequest() {
        UnreadQueryParams msg = new UnreadQueryParams();
        msg.msgType = contact.type.key;
        if (contact.type == Type.DEVICE) {
            msg.targetDeviceId = contact.deviceId;
        } else if (contact.type == Type.MEMBER) {
            msg.targetUserId = contact.userId;
        }
        return msg;
    }

    private SMessageQueryParams buildQueryRequest(boolean isFootMore) {
        SMessageQueryParams msg = new SMessageQueryParams();

        if (listener != null) {
            // The filter runs first, so the contact-specific msgType and id lists set below
            // overwrite anything it put in those fields.
            listener.applyCondition(msg);
        }

        msg.msgType = contact.type.key;
        if (contact.type == Type.DEVICE) {
            msg.relMoIdList = toStringList(contact.deviceId);
        } else if (contact.type == Type.MEMBER) {
            msg.operatorIdList = toIntegerList(contact.userId);
        }

        // With no messages loaded yet, beginMsgTime and step are left unset.
        if (!messages.isEmpty()) { // 已经有消息可计算beginTime
            if (isFootMore) {
                msg.beginMsgTime = messages.get(messages.size() - 1).createTimeText;
                msg.step = -20;
                Logs.debug("msg", "get footMore " + msg.beginMsgTime);
            } else {
                msg.beginMsgTime = messages.get(0).createTimeText;
                msg.step = 20;
                Logs.debug("msg", "get headMore " + msg.beginMsgTime);
            }
        }
        return msg;
    }

    private ArrayList<String> toStringList(String... ids) {
        ArrayList<String> strings = new ArrayList<>();
        for (String id : ids) {
            strings.add(id);
        }
        return strings;
    }

    /**
     * Autoboxes each int argument; it is called with one id, so each list holds a single element.
     */
    private ArrayList<Integer> toIntegerList(Integer... ids) {
        ArrayList<Integer> ints = new ArrayList<>();
        for (Integer id : ids) {
            ints.add(id);
        }
        return ints;
    }

    private List<UMessage> toUMessages(List<SMessage> smessages) {
        List<UMessage> uMessages = new LinkedList<>();
        // Null or empty input gives an empty list, never null.
        if (smessages == null || smessages.isEmpty())
            return uMessages;

        for (SMessage smessage : smessages) {
            UMessage uMessage = toUMessage(smessage);
            uMessages.add(uMessage);
        }
        return uMessages;
    }

    public static UMessage toUMessage(SMessage msg) {
        UMessage uMessage = new UMessage();
        // A null id falls back to 0 through unboxLong, and baseId keeps its default 0 when absent.
        uMessage.id = unboxLong(msg.getBody().getId());

        if (msg.getBaseId() != null){
            uMessage.baseId = msg.getBaseId();
        }

        uMessage.title = msg.getBody().getTitle();
        uMessage.createTime = parseTime(msg.getCreateTime());
        uMessage.createTimeText = msg.getCreateTime();
        // An unrecognised extended type maps to SYS through Type.getType.
        uMessage.type = Type.getType(msg.getExMsgType());  //消息的type
        uMessage.deviceId = msg.getBody().getBasicInfo().getDevId();
        uMessage.operatorId = unboxInt(msg.getBody().getBasicInfo().getOperatorId());
        // operatorIdAlt is read from the same getter as operatorId, so both hold the same value.
        uMessage.operatorIdAlt = unboxInt(msg.getBody().getBasicInfo().getOperatorId());

        uMessage.mediaType = UMessage.MediaType.getMediaType(MessageExtras.getTypeFromExtra(msg.getEx()));
        uMessage.capInfo = MessageExtras.getCapInfo(msg.getEx());
        // VIDEO shows img_url and other media show capinfo; a non-empty show_url then overrides
        // either. mediaUrl is that choice with the user token appended, or empty when there is
        // none.
        if (uMessage.mediaType == UMessage.MediaType.VIDEO) {
            uMessage.displayUrl = MessageExtras.getImgUrl(msg.getEx());
        } else {
            uMessage.displayUrl = uMessage.capInfo;
        }

        String showUrl = MessageExtras.getShowUrl(msg.getEx());
        if(!TextUtils.isEmpty(showUrl)) {
            uMessage.displayUrl = showUrl;
        }

        uMessage.mediaUrl = MessageExtras.decodeUrl(uMessage.displayUrl);

        uMessage.notifyText = MessageNotifier.serialize(msg);
        uMessage.content = getMessageText(msg);
        return uMessage;
    }

    public static String getMessageText(SMessage msg) {
        HashMap<String, Object> textFormat = msg.getBody().getTextFormat();
        String msgText = msg.getBody().getText();

        // textFormat is read without a null check. When it has a template entry, the formatted
        // template replaces the plain text.
        if (textFormat.containsKey("template")) {
            String template = (String) textFormat.get("template");
            msgText = formatTemplate(msg, textFormat, template);
        }
        return msgText;
    }

    private static String formatTemplate(SMessage msg, HashMap<String, Object> textFormat, String template) {
        if (TextUtils.isEmpty(template))
            return "";

        // A placeholder whose value cannot be resolved (no device, or an empty member or home
        // name) stays in the text verbatim.
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(msg.getBody().getBasicInfo().getDevId());
        if (deviceBase != null && deviceBase.name != null) {
            template = template.replace("%device_name%", deviceBase.name);
        }

        String memberDisplayName = MemberCache.getInstance().getDisplayName(msg.getBody().getBasicInfo().getOperatorId());
        if (!TextUtils.isEmpty(memberDisplayName)) {
            template = template.replace("%username%", memberDisplayName);
        }

        String homeDisplayName = FamilyManager.getName();
        if (!TextUtils.isEmpty(homeDisplayName)) {
            template = template.replace("%home_name%", homeDisplayName);
        }

        // Each remaining String entry is a literal find-and-replace of its key: key %temp% with
        // value 25 turns "%temp% C" into "25 C". Non-String values are skipped. HashMap order is
        // unspecified, so if one value contains another key, the result depends on iteration
        // order.
        for (String key : textFormat.keySet()) {
            Object value = textFormat.get(key);
            if (key.equals("template")) {
                continue;
            }
            if (value instanceof String) {
                String valueString = (String) value;
                template = template.replace(key, valueString);
            }
        }
        return template;
    }

    private static long unboxLong(Long value) {
        return (value == null) ? 0 : value;
    }

    private static int unboxInt(Integer value) {
        return (value == null) ? 0 : value;
    }

    public void clear() {
        messages.clear();
    }

    public List<UMessage> getMessages() {
        return messages;
    }

    public void addMessages(List<UMessage> newMessages) {
        // There is no de-duplication, so a message fetched twice appears twice. The whole list is
        // re-sorted on each call.
        messages.addAll(newMessages);

        Collections.sort(messages, new Comparator<UMessage>() {
            public int compare(UMessage o1, UMessage o2) {
                // Sorts in descending string order of createTimeText, which matches time order
                // only while every text uses one fixed-width format. A null o2 text puts o1 first.
                int result = -1;
                if (null != o2.createTimeText)
                    result = o2.createTimeText.compareTo(o1.createTimeText);
                return result;
            }
        });

        fillDateLabels(messages);
    }

    /**
     * Expects the list newest first. A label goes on each message whose next (older) neighbour
     * falls in a different day bucket, and on the last message. Buckets 0, 0, 1, 3 put labels on
     * indexes 1, 2 and 3: today, yesterday and a date.
     */
    public static void fillDateLabels(List<UMessage> messages) {

        long now = DateUtil.currentTime(); // 当前时间
        long beginOfYear = DateUtil.startOfYear(); // 当前年年初的时间

        for (int i = 0; i < messages.size(); i++) {
            UMessage message = messages.get(i);

            int days = DateUtil.dayDiff(now, message.createTime);
            // Reset first because addMessages reruns this over the whole list, and a message's
            // neighbour can change after a merge.
            message.dateLabel = ""; // 默认不分隔

            // 最后一个显示label
            if ((i + 1) == messages.size()) {
                boolean isSameYear = (message.createTime > beginOfYear);
                message.dateLabel = DateUtil.formatDateLabel(days, isSameYear, message.createTime);
                continue;
            }

            UMessage next = messages.get(i + 1);
            int nextDays = DateUtil.dayDiff(now, next.createTime);
            // 如果日期有差别则分隔
            if (days != nextDays) {
                boolean isSameYear = (message.createTime > beginOfYear);
                message.dateLabel = DateUtil.formatDateLabel(days, isSameYear, message.createTime);
            }
        }
    }

    private static long parseTime(String createTime) {
        return DateUtils.parseDate(createTime).getTime();
    }

}
