/*
 * Builds the conversation list from the message service and keeps each row's state in step with
 * it. queryContacts fetches raw contacts, and toContact enriches each one with a display name,
 * unread count and latest preview. buildContacts then drops those whose member or device is gone
 * and sorts the rest newest first. The remaining public methods send unread-clearing,
 * contact-removal and feedback-refresh requests for single rows.
 */
package com.cydalin.ui.message.data;

import android.os.Handler;

import com.cydalin.business.feedback.FeedbackServiceHolder;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.api.OnMessageContactsCallback;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.service.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MessageContactManager {
    private MessageMaster messageService;
    private Handler handler = new Handler();

    public MessageContactManager() {
        messageService = MessageMaster.Companion.getInstance();
    }


    /**
     * 查询联系人列表
     */
    public void queryContacts(final ResultCallback<List<MessageContact>> callback) {
        final int userId = ComponentHub.getComponent(UserSession.class).getUserId();

        messageService.queryMessageContacts(FamilyManager.getId(), userId, new OnMessageContactsCallback() {
            @Override
            public void onCallback(ArrayList<SMessageContact> list) {
                Logs.debug("queryMessageContacts " + list.toString());
                List<MessageContact> contacts = buildContacts(list);
                // Status 200 is passed on every callback; no failure path is reported here.
                callback.onResultCallback(200, contacts);
            }
        });
    }

    private List<MessageContact> buildContacts(List<SMessageContact> list) {
        List<MessageContact> contacts = new LinkedList<>();

        for (SMessageContact contact : list) {
            MessageContact messageContact = toContact(contact);
            // A null name means resolveContactName found no matching member or device and has
            // already issued deleteContact for it.
            if(messageContact.name != null) {
                contacts.add(messageContact);
            }
        }

        // Sorts by newest lastTime first. Comparing with < and > avoids the int overflow of
        // subtracting two millisecond values. Contacts left without any preview keep lastTime 0
        // and sort last.
        Collections.sort(contacts, new Comparator<MessageContact>() {
            public int compare(MessageContact o1, MessageContact o2) {
                if (o1.lastTime > o2.lastTime)
                    return -1;
                if (o1.lastTime < o2.lastTime)
                    return 1;
                return 0;
            }
        });
        return contacts;
    }

    public void deleteContact(MessageContact contact) {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        UnreadQueryParams msg = buildContactRequest(contact);
        // Sends a clear-unread request built from the contact's type and target.
        messageService.clearUnreadCount(FamilyManager.getId(), userSession.getUserId(), msg);
    }

    private UnreadQueryParams buildContactRequest(MessageContact contact) {
        // 消息更新协议
        UnreadQueryParams msg = new UnreadQueryParams();
        msg.msgType = contact.type.key;

        // Only DEVICE and MEMBER contacts carry a target; other types are cleared by message type
        // alone.
        if(contact.type == Type.DEVICE) {
            msg.targetDeviceId = contact.deviceId;
        } else if (contact.type == Type.MEMBER){
            msg.targetUserId = contact.userId;
        }
        return msg;
    }

    private MessageContact toContact(SMessageContact uContact) {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);

        MessageContact contact = new MessageContact();
        contact.source = uContact;
        // type, deviceId and userId must be set before resolveContactName, which reads them. An
        // unrecognised msgType becomes SYS, and a null userId becomes 0.
        contact.type = Type.getType(uContact.msgType);
        contact.deviceId = uContact.devId;
        contact.userId = uContact.userId == null ? 0 : uContact.userId;

        contact.name = resolveContactName(contact);

        // Queried even when the name came back null and the contact is about to be dropped.
        contact.unreadCount = (int) messageService.queryUnreadCount(FamilyManager.getId(), userSession.getUserId(), buildContactQuery(uContact));

        // Custom contacts show the feedback service's latest entry when nothing is unread or no
        // message is attached. If neither branch applies, lastText stays null and lastTime stays
        // 0.
        if (uContact.isCustomContact() && (contact.unreadCount == 0 || uContact.message == null)) {
            contact.lastText = FeedbackServiceHolder.getInstance().getLastMessageSummary();
            contact.lastTime = FeedbackServiceHolder.getInstance().getLastMessageTime();
        } else if (uContact.message != null) {
            contact.lastText = MessageManager.getMessageText(uContact.message);
            contact.lastTime = parseTime(uContact.message.getCreateTime());
        }
        return contact;
    }

    private String resolveContactName(MessageContact contact) {
        // Types other than MEMBER and DEVICE keep the type's own name field.
        String contactName = contact.type.name;
        switch (contact.type) {
            case MEMBER : {
                if(MemberCache.getInstance().getMember(contact.userId) != null) {
                    contactName = MemberCache.getInstance().getDisplayName(contact.userId);
                } else { // 删除已删除的
                    // Side effect during list building: a member missing from the cache gets its
                    // unread count cleared, and null is returned so buildContacts skips it.
                    deleteContact(contact);
                    return null;
                }
                break;
            }
            case DEVICE: {
                DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(contact.deviceId);
                if (deviceBase != null) {
                    contactName = deviceBase.name;
                } else { // 删除不在家庭记录中的
                    deleteContact(contact);
                    return null;
                }
            }
        }
        return contactName;
    }

    private long parseTime(String createTime) {
        return DateUtils.parseDate(createTime).getTime();
    }


    private UnreadQueryParams buildContactQuery(SMessageContact uContact) {
        UnreadQueryParams query = new UnreadQueryParams();
        query.msgType = uContact.msgType;
        // Unlike buildContactRequest, this copies the raw msgType and both target ids
        // unconditionally.
        query.targetDeviceId = uContact.devId;
        query.targetUserId = uContact.userId;
        return query;
    }

    /**
     * 清除该联系人的消息
     *
     * @param contact
     */
    public void markContactRead(MessageContact contact) {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // source holds the SMessageContact set in toContact, so the cast succeeds only for
        // contacts built by this class.
        messageService.deleteMessageContact((SMessageContact) contact.source, FamilyManager.getId(), userSession.getUserId());
    }

    /**
     * refreshCustomContact 有更新时返回true
     */
    public boolean refreshCustomContact(List<MessageContact> contacts) {
        if (contacts != null) {
            for (MessageContact contact : contacts) {
                if (contact.type != Type.CUSTOM)
                    continue;

                // Stops at the first CUSTOM contact whose time is older than the feedback
                // service's, so at most one row changes per call. The list is not re-sorted
                // afterwards.
                if (FeedbackServiceHolder.getInstance().getLastMessageTime() > contact.lastTime) {
                    contact.lastText = FeedbackServiceHolder.getInstance().getLastMessageSummary();
                    contact.lastTime = FeedbackServiceHolder.getInstance().getLastMessageTime();
                    return true;
                }
            }
        }
        return false;
    }
}
