/*
 * Runs the app's message center. Pushed messages are sorted into device, member or general
 * contacts and written to local stores. Subscription rules are kept in memory, and subscription
 * and do-not-disturb requests go to the server through Retrofit. Pushed batches enter through
 * onReceivePushMessage, which stores each message under its resolved home and then posts change,
 * unread and contact events on the main looper to listeners that are held weakly. Store queries
 * are posted through AppContext.getInstance().post, and their results come back through
 * mainHandler. init should run for a home and user before pushes arrive, because it reloads the
 * rules that decide whether a device message also gets a member copy.
 */
package com.cydalin.smessage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cydalin.common.OnCallback
import com.cydalin.common.log.Logs
import com.cydalin.core.http.ApiServiceFactory
import com.cydalin.core.http.HttpHelper
import com.cydalin.core.http.model.ApiConfig
import com.cydalin.smessage.api.IMessageMaster
import com.cydalin.smessage.api.OnMessageContactsCallback
import com.cydalin.smessage.api.OnMessageChangeCallback
import com.cydalin.smessage.a.MessageService
import com.cydalin.smessage.api.OnMessagesCallback
import com.cydalin.smessage.api.OnCustomMessageReceiveListener
import com.cydalin.smessage.api.OnSubscriptionOperationCallback
import com.cydalin.smessage.bean.CMessage
import com.cydalin.smessage.bean.DeleteQueryParams
import com.cydalin.smessage.bean.SMessageContact
import com.cydalin.smessage.bean.MessageDisturb
import com.cydalin.smessage.bean.SMessageQueryParams
import com.cydalin.smessage.bean.SMessage
import com.cydalin.smessage.bean.Subscription
import com.cydalin.smessage.bean.SubscriptionRule
import com.cydalin.smessage.bean.UnreadQueryParams
import com.cydalin.spotmau.main.AppContext
import retrofit2.Callback
import retrofit2.Call
import retrofit2.Response
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Callers reach the shared object through instance, so the stores, listener lists and cached rules
 * below are held once for them.
 */
class MessageMaster : IMessageMaster {

    companion object {

        const val TAG = "MessageMaster"

        /**
         * Kotlin's default lazy mode is synchronized, so the first access from any thread creates
         * the object once.
         */
        val instance by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = MessageMaster()
    }

    /**
     * This is the local store behind every message query, insert, delete and unread operation in
     * this class.
     */
    private val messageStore = EzSMessageManager()
    /**
     * This holds the contact rows. onReceivePushMessage inserts a contact alongside each stored
     * message, and queryMessageContacts reads them back.
     */
    private val contactStore = EzSMessageContactManager()
    /**
     * This receives only the custom messages that its own isDispatchable accepts. It is also
     * exposed through getMessageDispatcher.
     */
    private val messageDispatcher = PopupAdvertiseMessageManager()
    /**
     * Listeners are held weakly, so registering does not keep them alive. Cleared references are
     * skipped at notify time, but they stay in the list.
     */
    private val messageChangeListeners = ArrayList<WeakReference<OnMessageChangeCallback>>()
    private val customMessageListeners = ArrayList<WeakReference<OnCustomMessageReceiveListener>>()
    /**
     * Every listener notification and query result is posted here, so those callbacks run on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * These are the rules from the latest successful query, create or modify. While the value is
     * null, isOperatorSubscribed always returns false.
     */
    private var subscriptionRules: ArrayList<SubscriptionRule>? = null

    fun getMessageDispatcher(): PopupAdvertiseMessageManager = messageDispatcher

    /**
     * Resets the rule cache and starts an asynchronous subscription query. If no system message
     * exists, it seeds a welcome message, and it then calls synEmptyHomeIdMessage.
     */
    override fun init(ctx: Context, homeId: Int, userId: Int) {
        Logs.debug(TAG, "start init sub")
        // Clearing first means device messages that arrive before the query answers produce no
        // member copies.
        subscriptionRules = null
        // 查询订阅信息
        queryMessageSubs(homeId, userId, object : OnSubscriptionOperationCallback {
            override fun onCallbackWithRules(
                code: Int,
                success: Boolean,
                list: java.util.ArrayList<Subscription>?
            ) {
                // Only the first subscription's rule list is cached. A failed or empty query
                // leaves the cache null.
                if (success && list != null && list.size > 0) {
                    onSubChange(list.first().ruleList)
                }
            }
        })

        // 添加虚拟消息
        var msgQuery = SMessageQueryParams()
        msgQuery.msgType = "sys"
        // This read runs on the calling thread, unlike queryMessage, which posts it elsewhere.
        val list = messageStore.queryMessages(homeId, userId, msgQuery)
        if (list.isEmpty()) {
            val msg = SMessage()
            // The seed uses the fixed id 1 and takes its text from string resources. Sending it
            // through onReceivePushMessage gives it the same storing and notification path as a
            // pushed message.
            msg.id = 1L
            msg.body.text = ctx.getString(R.string.sys_first_msg_text)
            msg.body.title = ctx.getString(R.string.sys_first_msg_title)
            msg.createTime = formatNow()
            msg.exMsgType = "sys"
            msg.ex["msg_type"] = "sys"

            val messageList = ArrayList<SMessage>()
            messageList.add(msg)
            onReceivePushMessage(homeId, userId, messageList)
        }

        messageStore.synEmptyHomeIdMessage(homeId, userId)
    }

    private fun formatNow(): String {
        val time = Date()
        // The "+08:00" offset is literal text in the pattern. The clock fields are formatted in
        // the matching GMT+08:00 time zone.
        val format = "yyyy-MM-dd'T'HH:mm:ss+08:00"
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("GMT+08:00")
        // For example, an instant at 02:30:05 UTC comes out with the clock part T10:30:05+08:00.
        return sdf.format(time)
    }

    // 订阅信息改变
    fun onSubChange(rules: ArrayList<SubscriptionRule>?) {
        // Replaces the cached list as a whole, null included. Within this class it is called by
        // init and after a successful create or modify, but not after a delete.
        Logs.debug(TAG, "on sub change: $rules")
        this.subscriptionRules = rules
    }

    /**
     * Returns true only when the message has a nonzero operatorId and a non-empty devId, and some
     * "device" rule has an entry for that devId whose operatorIdList contains the operator.
     * Example: devId "A" with operatorId 7 matches an entry {devId "A", operatorIdList [3, 7]},
     * but not {devId "B", ...} and not {devId "A", operatorIdList null}.
     */
    private fun isOperatorSubscribed(msg: SMessage): Boolean {
        // The field is read once into a local, so a concurrent onSubChange cannot swap the list
        // during the loop.
        val rules = this.subscriptionRules
        if (msg.body.basicInfo.operatorId != 0 && !TextUtils.isEmpty(msg.body.basicInfo.devId) && rules != null) {
            for (rule in rules) {
                if ("device" == rule.subscribeMsgType) {
                    val params = rule.params
                    params?.devOperationInfoList?.let {
                        for (devOperation in it) {
                            if (msg.body.basicInfo.devId == devOperation.devId
                                && devOperation.operatorIdList?.contains(msg.body.basicInfo.operatorId) == true
                            ) {
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * The store read is posted through AppContext, and the list is then handed to the callback on
     * the main thread. A null params is passed through to the store unchanged.
     */
    override fun queryMessage(
        homeId: Int,
        userId: Int,
        params: SMessageQueryParams?,
        callback: OnMessagesCallback
    ) {
        Logs.debug(TAG, "start query message:$params")

        AppContext.getInstance().post {
            val list = messageStore.queryMessages(homeId, userId, params)
            mainHandler.post {
                callback.onCallback(list)
                Logs.debug(TAG, "finish query message:${list.size}")
            }
        }
    }

    /**
     * Uses the same two-step posting as queryMessage, but looks the message up by id. The result
     * still arrives as a list.
     */
    override fun queryMessageById(homeId: Int, userId: Int, id: Long, callback: OnMessagesCallback) {
        Logs.debug(TAG, "start query message by id:$id")

        AppContext.getInstance().post {
            val list = messageStore.queryMessageById(homeId, userId, id)
            mainHandler.post {
                callback.onCallback(list)
            }
        }
    }

    /**
     * Builds the contact list off the calling thread and attaches to each contact the first
     * message the store returns for it. It then delivers the list on the main thread.
     */
    override fun queryMessageContacts(homeId: Int, userId: Int, callback: OnMessageContactsCallback) {
        Logs.debug(TAG, "start query contacts:$homeId,$userId")

        AppContext.getInstance().post {
            // query contacts, adding the customer service contact if it is missing
            val list = contactStore.querySMessageContacts(homeId, userId)
            // When the customer-service contact is missing, it is created, persisted and appended
            // to this result. Later queries then find the stored row.
            val hasCustomContact = list.any { it.isCustomContact() }
            if (!hasCustomContact) {
                val initCustom = SMessageContact()
                initCustom.msgType = "costomer"
                contactStore.insertSMessageContact(initCustom, homeId, userId)
                list.add(initCustom)
            }

            // Each contact gets its own filter by message type. Member contacts also filter by
            // their user id as the operator id, and device contacts by their devId as the
            // relMoIdList. Other types filter by type alone.
            for (item in list) {
                val deleteQuery = SMessageQueryParams()
                // Example: a member contact with userId 12 queries msgType "member" with
                // operatorIdList [12].
                if (item.isMemberContact() && item.userId != null) {
                    val operationIds = ArrayList<Int>()
                    operationIds.add(item.userId!!)
                    deleteQuery.operatorIdList = operationIds
                } else if (item.isDeviceContact() && item.devId != null) {
                    val devIds = ArrayList<String>()
                    devIds.add(item.devId!!)
                    deleteQuery.relMoIdList = devIds
                }
                deleteQuery.msgType = item.msgType
                val itemMessages = messageStore.queryMessages(homeId, userId, deleteQuery)
                // Contacts with no matching messages keep their message field unchanged.
                if (itemMessages.isNotEmpty()) {
                    item.message = itemMessages[0]
                }
            }

            mainHandler.post {
                callback.onCallback(list)
                Logs.debug(TAG, "finish query contacts:${list.size}")
            }
        }
    }

    /**
     * Removes the contact row, then deletes the messages matching its type, user id and device id.
     * It runs on the calling thread and notifies no listeners.
     */
    override fun deleteMessageContact(contact: SMessageContact, homeId: Int, userId: Int) {
        contactStore.removeSMessageContact(contact, homeId, userId)

        val paramsMessage = DeleteQueryParams()
        paramsMessage.msgType = contact.msgType
        paramsMessage.targetUserId = contact.userId
        paramsMessage.targetDeviceId = contact.devId
        messageStore.deleteMessages(paramsMessage, homeId, userId)
    }

    /**
     * Sends a new subscription to the server. The local rule cache changes only after the server
     * answers 200 with a non-empty subscriptionId.
     */
    override fun createMessageSub(
        homeId: Int, userId: Int,
        rules: ArrayList<SubscriptionRule>?,
        callback: OnSubscriptionOperationCallback
    ) {
        val body = Subscription()
        body.homeId = homeId
        body.subscriberUserId= userId
        body.ruleList = rules
        ApiServiceFactory.createServiceV5(
            MessageService::class.java,
            ApiConfig.Builder().https(true).build()
        ).createSubscription(body)
            .enqueue(object : Callback<Subscription> {
                override fun onResponse(
                    call: Call<Subscription>,
                    response: Response<Subscription>
                ) {
                    // Outcomes: 200 with an id gives (200, true, id); 200 without an id gives
                    // (1008, false, null); any other HTTP code is passed through as a failure;
                    // transport errors are mapped by HttpHelper.toErrorCode.
                    if (response.code() == 200) {
                        val id = response.body()?.subscriptionId
                        if (!TextUtils.isEmpty(id)) {
                            callback.onCallbackWithId(200, true, id)
                            // The callback runs before the cache is replaced, so code inside it
                            // still sees the previous rules.
                            onSubChange(rules)
                        } else {
                            callback.onCallbackWithId(1008, false, null)
                        }
                    } else {
                        callback.onCallbackWithId(response.code(), false, null)
                    }
                }

                override fun onFailure(call: Call<Subscription>, t: Throwable) {
                    callback.onCallbackWithId(HttpHelper.toErrorCode(t), false, null)
                }
            })
    }

    /**
     * subId is sent both as the path argument and inside the body. The cache is replaced only on
     * HTTP 200.
     */
    override fun modifyMessageSub(
        subId: String,
        homeId: Int, userId: Int,
        rules: ArrayList<SubscriptionRule>?,
        callback: OnSubscriptionOperationCallback
    ) {
        val body = Subscription()
        body.subscriptionId = subId
        body.homeId = homeId
        body.subscriberUserId= userId
        body.ruleList = rules
        ApiServiceFactory.createServiceV5(
            MessageService::class.java,
            ApiConfig.Builder().https(true).build()
        ).modifySubscription(subId, body)
            .enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (response.code() == 200) {
                        callback.onCallback(200, true)
                        // As in createMessageSub, the caller is told first and the cached rules
                        // are replaced afterwards.
                        onSubChange(rules)
                    } else {
                        callback.onCallback(response.code(), false)
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.onCallback(HttpHelper.toErrorCode(t), false)
                }
            })
    }

    /**
     * Maps HTTP 200 to success and passes any other code through as a failure. It leaves the
     * cached rules untouched.
     */
    private class deleteMessageSubCallback(
        private val callback: OnSubscriptionOperationCallback
    ) : Callback<Void> {

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            if (response.code() == 200) {
                callback.onCallback(200, true)
            } else {
                callback.onCallback(response.code(), false)
            }
        }

        override fun onFailure(call: Call<Void>, t: Throwable) {
            callback.onCallback(HttpHelper.toErrorCode(t), false)
        }
    }

    /**
     * A null homeId or userId leaves its key out of the body map, so the request carries only the
     * ids given.
     */
    override fun deleteMessageSub(subId: String?, homeId: Int?, userId: Int?, callback: OnSubscriptionOperationCallback) {
        val bodyParams = HashMap<String, String>()
        if (homeId != null) bodyParams["home_id"] = "$homeId"
        if (userId != null) bodyParams["user_id"] = "$userId"

        ApiServiceFactory.createServiceV5(
            MessageService::class.java,
            ApiConfig.Builder().https(true).build()
        ).deleteSubscription(subId, bodyParams).enqueue(deleteMessageSubCallback(callback))
    }

    /**
     * Success goes through onCallbackWithRules and errors go through onCallback. A caller
     * overriding only one of them, as init does, sees only that outcome.
     */
    private class querySubscriptionsCallback(
        private val callback: OnSubscriptionOperationCallback
    ) : Callback<ArrayList<Subscription>> {

        override fun onResponse(
            call: Call<ArrayList<Subscription>>,
            response: Response<ArrayList<Subscription>>
        ) {
            if (response.code() == 200) {
                if (response.body() != null) {
                    callback.onCallbackWithRules(200, true, response.body())
                }
            } else {
                callback.onCallback(response.code(), false)
            }
        }

        override fun onFailure(call: Call<ArrayList<Subscription>>, t: Throwable) {
            callback.onCallback(HttpHelper.toErrorCode(t), false)
        }
    }

    /**
     * Both ids are sent as the string query parameters home_id and user_id.
     */
    override fun queryMessageSubs(homeId: Int, userId: Int, callback: OnSubscriptionOperationCallback) {
        val querys = HashMap<String, String>()
        querys["home_id"] = "$homeId"
        querys["user_id"] = "$userId"

        ApiServiceFactory.createServiceV5(
            MessageService::class.java,
            ApiConfig.Builder().https(true).build()
        ).querySubscriptions(querys).enqueue(querySubscriptionsCallback(callback))
    }

    /**
     * Reads the count from the store on the calling thread.
     */
    override fun queryUnreadCount(homeId: Int, userId: Int, params: UnreadQueryParams?): Long {
        val ret = messageStore.queryUnreadCount(homeId, userId, params)
        return ret
    }

    override fun hasUnreadMessage(homeId: Int, userId: Int, params: UnreadQueryParams?): Boolean {
        return messageStore.hasUnReadMessages(homeId, userId, params)
    }

    /**
     * Clears the count in the store, then posts onUnreadChange so listeners can refresh their
     * badges.
     */
    override fun clearUnreadCount(homeId: Int, userId: Int, params: UnreadQueryParams?) {
        messageStore.clearUnreadCount(homeId, userId, params)
        notifyOnUnreadChange()
    }

    /**
     * Does the same as clearUnreadCount, but for a single message id.
     */
    override fun clearUnreadMessageById(homeId: Int, userId: Int, id: Long) {
        messageStore.clearUnreadMessageById(homeId, userId, id)
        notifyOnUnreadChange()
    }

    /**
     * An empty batch returns before any dispatch or notification. Listeners get the whole batch,
     * including messages the dispatcher did not accept.
     */
    override fun onReceiveCustomMessage(
        homeId: Int,
        userId: Int,
        messageList: ArrayList<CMessage>
    ) {
        Logs.debug(TAG, "on receive custom messages: $messageList")
        if (messageList.isEmpty()) {
            return
        }
        filterAndSaveCustomMessage(messageList, homeId, userId)
        notifyOnCustomMessageReceive(messageList)
    }

    /**
     * Nothing is stored here directly. Each message goes to messageDispatcher.dispatch only if
     * isDispatchable accepts it.
     */
    private fun filterAndSaveCustomMessage(
        list: java.util.ArrayList<CMessage>,
        homeId: Int,
        userId: Int
    ) {
        for (msg in list) {
            if (messageDispatcher.isDispatchable(msg)) {
                messageDispatcher.dispatch(msg, homeId, userId)
            }
        }
    }

    /**
     * Holds the lock on this object, so concurrent batches are sorted and stored one at a time.
     * Every recognized message is stored under its resolved home, but listeners hear only about
     * those for the current homeId, plus ringing-bell events.
     */
    override fun onReceivePushMessage(
        homeId: Int, userId: Int,
        messageList: ArrayList<SMessage>
    ) {
        synchronized(this) {
            Logs.debug(TAG, "on receive messages: $messageList")

            if (messageList.isNotEmpty()) {
                val contacts = ArrayList<SMessageContact>()
                val messages = ArrayList<SMessage>()

                for (msg in messageList) {
                    msg.createTimeAddiction()

                    // A zero home id in the message falls back to the current one. Example: with
                    // homeId 5, a message naming 0 is stored under 5 and reported, while one
                    // naming 9 is stored under 9 and not reported.
                    var msgHomeId = msg.body.basicInfo.homeId
                    if (msgHomeId == 0) {
                        msgHomeId = homeId
                    }

                    // 修正AddHomeId
                    val exCustomType = msg.getExMsgCustomGoeFromEx()
                    // Invitation and cancelled-invitation messages are always filed under the
                    // current home, whichever home they name.
                    if ("INVITE_USER_JOIN_HOME" == exCustomType ||
                        "CANCEL_INVITE_JOIN_HOME" == exCustomType
                    ) {
                        msgHomeId = homeId
                    }

                    if (msg.isDeviceMsg()) {
                        // A device message with an empty devId skips the device contact and the
                        // store write, but it can still produce a member copy below.
                        if (msg.body.basicInfo.devId.isNotEmpty()) {
                            val newContact = SMessageContact()
                            newContact.msgType = "device"
                            newContact.devId = msg.body.basicInfo.devId

                            // check RINGING BELL
                            if (isRingingBellEvent(msg)) {
                                contacts.add(newContact)
                                messages.add(msg)
                            } else if (msgHomeId == homeId) {
                                contacts.add(newContact)

                                // 设备如果是离线状态不提醒
                                if (!msg.isOffline) {
                                    messages.add(msg)
                                }
                            }

                            // Both writes happen whether or not the message's home matches the
                            // current one.
                            contactStore.insertSMessageContact(newContact, msgHomeId, userId)
                            messageStore.insertMessage(msg, msgHomeId, userId)
                        }

                        // A subscribed operator action adds a member entry. That entry is the
                        // result of createCopy with exMsgType set to "member", stored under a
                        // contact keyed by the operator id.
                        if (isOperatorSubscribed(msg)) {
                            val newContact = SMessageContact()
                            newContact.msgType = "member"
                            newContact.userId = msg.body.basicInfo.operatorId
                            val theMsg = msg.createCopy()
                            theMsg.exMsgType = "member"
                            if (msgHomeId == homeId) {
                                contacts.add(newContact)
                                messages.add(theMsg)
                            }

                            contactStore.insertSMessageContact(newContact, msgHomeId, userId)
                            messageStore.insertMessage(theMsg, msgHomeId, userId)
                        }
                    } else if (msg.isSysMsg() || msg.isCustomMsg() ||
                        msg.isHomeMsg() || msg.isAdMsg()
                    ) {
                        // The contact type is the message's own exMsgType, so each general
                        // category maps to one contact.
                        val newContact = SMessageContact()
                        newContact.msgType = msg.exMsgType
                        if (msgHomeId == homeId) {
                            contacts.add(newContact)
                            messages.add(msg)
                        }
                        contactStore.insertSMessageContact(newContact, msgHomeId, userId)
                        messageStore.insertMessage(msg, msgHomeId, userId)
                    } else {
                        // Messages of other types are reported to listeners but are never stored.
                        messages.add(msg)
                    }
                }

                // Three posts are queued in this order, so listeners get the message change, then
                // the unread change, then the contact change. A batch that collected nothing posts
                // none of them.
                if (messages.isNotEmpty() || contacts.isNotEmpty()) {
                    notifyOnMessageChange(messages)
                    notifyOnUnreadChange()
                    notifyOnMessageContactChange(contacts)
                }
            }
        }
    }

    private fun isRingingBellEvent(msg: SMessage): Boolean {
        val exCustomType = msg.getExMsgCustomGoeFromEx()
        return "EVENT_RINGING_BELL" == exCustomType
    }

    private fun notifyOnMessageChange(messageList: ArrayList<SMessage>) {
        mainHandler.post {
            // This loop runs later on the main thread, so it sees whatever listeners are
            // registered at that time. Cleared references are skipped.
            messageChangeListeners.forEach {
                it.get()?.onMessageChange(messageList)
            }
        }
    }

    private fun notifyOnMessageContactChange(contactList: ArrayList<SMessageContact>) {
        mainHandler.post {
            messageChangeListeners.forEach {
                it.get()?.onMessageContactChange(contactList)
            }
        }
    }

    private fun notifyOnUnreadChange() {
        mainHandler.post {
            messageChangeListeners.forEach {
                it.get()?.onUnreadChange()
            }
        }
    }

    private fun notifyOnCustomMessageReceive(messageList: ArrayList<CMessage>) {
        mainHandler.post {
            customMessageListeners.forEach {
                it.get()?.onCustomMessagesReceive(messageList)
            }
        }
    }

    /**
     * Registering the same callback again is ignored, because lookup matches by equals against
     * live referents.
     */
    override fun addOnMessageChangeListener(callback: OnMessageChangeCallback) {
        if (indexOfMessageChangeCallback(callback) == -1) {
            messageChangeListeners.add(WeakReference(callback))
        }
    }

    /**
     * Only a live match can be removed. Entries whose referent has been cleared are never found,
     * so they stay in the list.
     */
    override fun removeOnMessageChangeListener(callback: OnMessageChangeCallback) {
        val idx = indexOfMessageChangeCallback(callback)
        if (idx != -1) {
            messageChangeListeners.removeAt(idx)
        }
    }

    /**
     * Cleared entries never match, and the scan returns the first equal live listener.
     */
    private fun indexOfMessageChangeCallback(callback: OnMessageChangeCallback): Int {
        if (messageChangeListeners.isNotEmpty()) {
            for (i in messageChangeListeners.indices) {
                val entry = messageChangeListeners[i]
                if (entry.get() != null && entry.get() == callback) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Uses the same duplicate check as addOnMessageChangeListener, but for custom-message
     * listeners.
     */
    override fun addOnCustomMessageReceiveListener(callback: OnCustomMessageReceiveListener) {
        if (indexOfCustomMessageReceiveListener(callback) == -1) {
            customMessageListeners.add(WeakReference(callback))
        }
    }

    override fun removeOnCustomMessageReceiveListener(callback: OnCustomMessageReceiveListener) {
        val idx = indexOfCustomMessageReceiveListener(callback)
        if (idx != -1) {
            customMessageListeners.removeAt(idx)
        }
    }

    private fun indexOfCustomMessageReceiveListener(
        callback: OnCustomMessageReceiveListener
    ): Int {
        if (customMessageListeners.isNotEmpty()) {
            for (i in customMessageListeners.indices) {
                val entry = customMessageListeners[i]
                if (entry.get() != null && entry.get() == callback) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Fetches the do-not-disturb settings for homeId. The result reaches cb through
     * queryMessageDisturbCallback.
     */
    override fun queryMessageDisturb(homeId: Int, cb: OnCallback<MessageDisturb>) {
        ApiServiceFactory.createServiceV5(
            MessageService::class.java,
            ApiConfig.Builder().https(true).build()
        ).queryDisturb(homeId)
            .enqueue(queryMessageDisturbCallback(cb))
    }

    private class queryMessageDisturbCallback(val cb: OnCallback<MessageDisturb>) :
        Callback<MessageDisturb> {

        override fun onResponse(
            call: Call<MessageDisturb>,
            response: Response<MessageDisturb>
        ) {
            // On 200, the body is passed as it is with SUCCESS, so it may be null. Any other code
            // passes null with SERVER_ERROR and the text of the error body.
            if (response.code() == 200) {
                cb.onResult(response.body(), ResultCode.SUCCESS, true)
            } else {
                val msg = response.errorBody()?.string()
                cb.onResult(null, ErrorCode.SERVER_ERROR, msg, false)
            }
        }

        override fun onFailure(call: Call<MessageDisturb>, t: Throwable) {
            // Transport failures pass the Throwable itself rather than a mapped code.
            cb.onResult(null, t, false)
        }
    }

    /**
     * Sends the updated settings for familyId. The result reaches cb through
     * modifyMessageDisturbCallback.
     */
    override fun modifyMessageDisturb(info: MessageDisturb, familyId: Int, cb: OnCallback<Boolean>) {
        ApiServiceFactory.createServiceV5(
            MessageService::class.java,
            ApiConfig.Builder().https(true).build()
        ).modifyDisturb(familyId, info)
            .enqueue(modifyMessageDisturbCallback(cb))
    }

    /**
     * Reports true only for HTTP 200. Any other code yields false with SERVER_ERROR and the
     * server's error text, and transport failures yield false with the Throwable.
     */
    private class modifyMessageDisturbCallback(private val callback: OnCallback<Boolean>) :
        Callback<Void> {

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            if (response.code() == 200) {
                callback.onResult(true, ResultCode.SUCCESS, true)
            } else {
                val msg = response.errorBody()?.string()
                callback.onResult(false, ErrorCode.SERVER_ERROR, msg, false)
            }
        }

        override fun onFailure(call: Call<Void>, t: Throwable) {
            callback.onResult(false, t, false)
        }
    }
}
