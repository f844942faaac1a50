/*
 * Holds one message with Gson field names, a nested body and a map of extra values, and converts
 * it to and from the EzSMessage row type. transformToEzSMessage flattens body fields into columns
 * and writes textFormat and ex as JSON strings, and transformFromEzSMessage parses them back into
 * maps. The message kind is taken from ex under "msg_type", cached in exMsgType and compared by
 * the type checks against fixed strings.
 */
package com.cydalin.smessage.bean

import com.google.gson.annotations.SerializedName
import com.cydalin.smessage.util.JsonUtil
import com.cydalin.spotmau.db.bean.EzSMessage

class SMessage {
    companion object {
        /**
         * Shared by every instance, so calls on different messages draw from one counter.
         */
        var addiction = 0
    }

    var baseId : Long? = null
    var id : Long? = null

    @SerializedName("t")
    var baseType = "ntc"

    @SerializedName("et")
    var expireTime = ""

    @SerializedName("ct")
    var createTime = ""

    @SerializedName("bd")
    var body = SMessageBody()
    var ex = HashMap<String, Any?>()

    /**
     * Filled from ex on first read. Once non-null it is kept even if ex changes later, while a
     * null result is looked up again on each read.
     */
    var exMsgType : String? = null
        get() {
            if (field == null) {
                field = getExMsgTypeFromEx()
            }
            return field
        }

    /**
     * These casts throw ClassCastException if a value is present but of another type.
     */
    fun getExMsgTypeFromEx() : String? {
        return ex["msg_type"] as String?
    }

    fun getExMsgSubTypeFromEx() : String? {
        return ex["msg_sub_type"] as String?
    }

    fun getExMsgCustomGoeFromEx() : String? {
        return ex["custom_go"] as String?
    }

    fun getExMsgUrlFromEx() : String? {
        return ex["url"] as String?
    }

    fun getExMsgPayloadEx() : Map<String, Any>? {
        return ex["payload"] as Map<String, Any>?
    }

    var isRead = false
    var isOffline = false

    /**
     * The row's own id is not set here. exMsgType is read through its getter, so a type held only
     * in ex is still stored.
     */
    fun transformToEzSMessage() : EzSMessage {
        return EzSMessage().apply {
            msgId = this@SMessage.id
            baseType = this@SMessage.baseType
            expireTime = this@SMessage.expireTime
            createTime = this@SMessage.createTime
            bodyId = body.id
            bodyBasicDevId = body.basicInfo.devId
            bodyBasicHomeId = body.basicInfo.homeId
            bodyBasicOperatorId = body.basicInfo.operatorId
            bodyBasicOperatorType = body.basicInfo.operatorType
            bodyBasicZoneId = body.basicInfo.zoneId
            bodyTitle = body.title
            bodyText = body.text
            bodyTextFormat = JsonUtil.toJson(body.textFormat)
            bodyGo = body.go
            bodySid = body.sid
            bodyBox = body.box
            exMsgType = this@SMessage.exMsgType
            exMsgSubType = getExMsgSubTypeFromEx()
            ex = JsonUtil.toJson(this@SMessage.ex)
            customGoValue = getCustomGoValue(body.go)
            read = this@SMessage.isRead
        }
    }

    // Resolves the target of the body's "go" action from the ex map; "app" is returned as is.
    private fun getCustomGoValue(go: String) : String? {
        // For example, go "url" returns ex["url"].
        return when (go) {
            "custom" -> {
                ex["custom_go"] as String?
            }
            "app" -> {
                go
            }
            "activity" -> {
                ex["activity_android"] as String?
            }
            else -> {
                ex[go] as String?
            }
        }
    }

    /**
     * The row id becomes baseId and msgId becomes id.
     */
    fun transformFromEzSMessage(ezMsg : EzSMessage) {
        this.baseId = ezMsg.id
        this.id = ezMsg.msgId
        this.baseType = ezMsg.baseType
        this.expireTime = ezMsg.expireTime
        this.createTime = ezMsg.createTime
        this.body.id = ezMsg.bodyId
        this.body.basicInfo.devId = ezMsg.bodyBasicDevId
        this.body.basicInfo.homeId = ezMsg.bodyBasicHomeId
        this.body.basicInfo.operatorId = ezMsg.bodyBasicOperatorId
        this.body.basicInfo.operatorType = ezMsg.bodyBasicOperatorType
        this.body.basicInfo.zoneId = ezMsg.bodyBasicZoneId
        this.body.title = ezMsg.bodyTitle
        this.body.text = ezMsg.bodyText
        this.body.textFormat = JsonUtil.fromJsonToMap(ezMsg.bodyTextFormat)
        this.body.go = ezMsg.bodyGo
        this.body.sid = ezMsg.bodySid
        this.body.box = ezMsg.bodyBox
        this.ex = JsonUtil.fromJsonToMap(ezMsg.ex)
        this.exMsgType = ezMsg.exMsgType
        // A null read value counts as unread.
        this.isRead = ezMsg.read != null && ezMsg.read
    }

    /**
     * baseId and isOffline are not carried over. The copy holds the same ex map object, so changes
     * to one message's ex show in the other.
     */
    fun createCopy(): SMessage {
        return SMessage().also {
            it.id = this.id
            it.baseType = this.baseType
            it.expireTime = this.expireTime
            it.createTime = this.createTime
            it.body = this.body.createCopy()
            it.ex = this.ex
            it.isRead = this.isRead
        }
    }

    // Appends a rolling counter (1..900) to the create time as a three-digit suffix.
    fun createTimeAddiction() {
        // With the counter at 899 a call appends ".900", and the next call resets it and appends
        // ".001". Each call adds a further suffix to whatever createTime already holds.
        if (addiction < 900) {
            addiction++
        } else {
            addiction = 1
        }
        createTime = String.format("%s.%03d", createTime, addiction)
    }

    fun isDeviceMsg() : Boolean {
        // Reading exMsgType here may trigger its lookup from ex.
        return exMsgType != null && exMsgType == "device"
    }

    fun isHomeMsg() : Boolean {
        return exMsgType != null && exMsgType == "home"
    }

    fun isSysMsg() : Boolean {
        return exMsgType != null && exMsgType == "sys"
    }

    fun isCustomMsg() : Boolean {
        return exMsgType != null && exMsgType == "costomer"
    }

    fun isMemberMsg() : Boolean {
        return exMsgType != null && exMsgType == "member"
    }

    fun isAdMsg() : Boolean {
        return exMsgType != null && exMsgType == "ad"
    }

    override fun toString(): String {
        return "SMessage(id=$id, baseType='$baseType', expireTime='$expireTime', createTime='$createTime', body=$body, ex=$ex, isRead=$isRead)"
    }
}
