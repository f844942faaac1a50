/*
 * Contract of the message centre. Nearly every operation is keyed by home id and user id. Queries
 * and subscription changes report through callbacks. The unread count and the unread check return
 * their answer directly. Lists of incoming custom and push messages enter through the two
 * onReceive methods. Listeners registered with an add method are dropped with the matching remove
 * method.
 */
package com.cydalin.smessage.api;

import android.content.Context;

import com.cydalin.common.OnCallback;
import com.cydalin.smessage.bean.CMessage;
import com.cydalin.smessage.bean.MessageDisturb;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.smessage.bean.SubscriptionRule;
import com.cydalin.smessage.bean.UnreadQueryParams;

import java.util.ArrayList;

/**
 * The message centre: messages and conversations stored per home and user, unread state, push
 * messages coming in, message subscriptions and the home's do-not-disturb schedule.
 */
public interface IMessageMaster {

    void init(Context ctx, int homeId, int userId);

    void queryMessage(int homeId, int userId, SMessageQueryParams params, OnMessagesCallback callback);

    void queryMessageById(int homeId, int userId, long id, OnMessagesCallback callback);

    void queryMessageContacts(int homeId, int userId, OnMessageContactsCallback callback);

    void deleteMessageContact(SMessageContact contact, int homeId, int userId);

    void createMessageSub(int homeId, int userId, ArrayList<SubscriptionRule> rules, OnSubscriptionOperationCallback callback);

    void modifyMessageSub(String subId, int homeId, int userId, ArrayList<SubscriptionRule> rules, OnSubscriptionOperationCallback callback);

    /**
     * Unlike the other subscription methods, the ids here are boxed Integers, so the signature
     * admits null.
     */
    void deleteMessageSub(String subId, Integer homeId, Integer userId, OnSubscriptionOperationCallback callback);

    void queryMessageSubs(int homeId, int userId, OnSubscriptionOperationCallback callback);

    /**
     * Takes the same UnreadQueryParams filter as hasUnreadMessage and clearUnreadCount, but
     * returns a number rather than a boolean.
     */
    long queryUnreadCount(int homeId, int userId, UnreadQueryParams params);

    boolean hasUnreadMessage(int homeId, int userId, UnreadQueryParams params);

    void clearUnreadCount(int homeId, int userId, UnreadQueryParams params);

    void clearUnreadMessageById(int homeId, int userId, long id);

    /**
     * Custom messages are CMessage actions carrying ex values, kept apart from the SMessage
     * notices of onReceivePushMessage.
     */
    void onReceiveCustomMessage(int homeId, int userId, ArrayList<CMessage> messageList);

    void onReceivePushMessage(int homeId, int userId, ArrayList<SMessage> messageList);

    void addOnMessageChangeListener(OnMessageChangeCallback callback);

    void removeOnMessageChangeListener(OnMessageChangeCallback callback);

    void addOnCustomMessageReceiveListener(OnCustomMessageReceiveListener callback);

    void removeOnCustomMessageReceiveListener(OnCustomMessageReceiveListener callback);

    void queryMessageDisturb(int homeId, OnCallback<MessageDisturb> cb);

    /**
     * The result arrives as a Boolean through OnCallback. The home parameter is named familyId
     * here, while the query names it homeId.
     */
    void modifyMessageDisturb(MessageDisturb info, int familyId, OnCallback<Boolean> cb);
}
