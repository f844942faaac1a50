package com.cydalin.smessage

import com.cydalin.common.log.Logs
import com.cydalin.smessage.bean.SMessageContact
import com.cydalin.spotmau.db.DataBaseEz
import com.cydalin.spotmau.db.bean.EzSMessageContact
import com.cydalin.spotmau.db.bean.EzSMessageContactDao
import org.greenrobot.greendao.query.QueryBuilder

import java.util.ArrayList

/**
 * 管理短消息联系人在数据库中的增删查
 */
class EzSMessageContactManager {

    /**
     * Throws at construction if the DAO is null.
     */
    private val contactDao: EzSMessageContactDao = DataBaseEz.getInstance().messageContactDao!!

    /**
     * Returns the id of a row already matching this home, user and contact rather than inserting a
     * duplicate; otherwise returns the id of the new row.
     */
    fun insertSMessageContact(contact: SMessageContact, homeId: Int, userId: Int): Long {
        val contactBean: EzSMessageContact? = buildContactQuery(
            homeId,
            userId,
            contact
        ).e()
        if (contactBean != null) {
            Logs.debug(TAG, "contact is exist: $contact")
            return contactBean.id
        }
        Logs.debug(TAG, "insert contact: $contact")
        val ezSMessageContact = contact.transformToEzSMessageContact()
        // Set after the transform so the stored row carries the same home and user that the lookup
        // above filtered on.
        ezSMessageContact.homeId = homeId
        ezSMessageContact.userId = userId
        return contactDao.insertOrReplace(ezSMessageContact)
    }

    fun removeSMessageContact(contact: SMessageContact, homeId: Int, userId: Int): Boolean {
        val contactBean: EzSMessageContact? = buildContactQuery(
            homeId,
            userId,
            contact
        ).e()

        if (contactBean != null) {
            Logs.debug(TAG, "remove contact: $contact")
            contactDao.delete(contactBean)
            return true
        }
        return false
    }

    fun querySMessageContacts(homeId: Int, userId: Int): ArrayList<SMessageContact> {
        val queryList: List<EzSMessageContact>? = contactDao.queryBuilder()
            .a(
                EzSMessageContactDao.Properties.HomeId.a(homeId),
                EzSMessageContactDao.Properties.UserId.a(userId)
            ).d()

        val list = ArrayList<SMessageContact>()
        // An empty list is returned, never null, when nothing matches.
        if (!queryList.isNullOrEmpty()) {
            for (queryBean in queryList) {
                val bean = SMessageContact()
                bean.transformFromEzSMessageContact(queryBean)
                list.add(bean)
            }
        }

        return list
    }

    private fun buildContactQuery(
        homeId: Int,
        userId: Int,
        contact: SMessageContact
    ): QueryBuilder<EzSMessageContact> {
        val builder = contactDao.queryBuilder()
            .a(
                EzSMessageContactDao.Properties.HomeId.a(homeId),
                EzSMessageContactDao.Properties.UserId.a(userId),
                EzSMessageContactDao.Properties.MsgType.a(contact.msgType)
            )
        // 成员联系人按目标用户匹配，设备联系人按目标设备匹配
        if (contact.isMemberContact()) {
            builder.a(EzSMessageContactDao.Properties.TargetUserId.a(contact.userId))
        } else if (contact.isDeviceContact()) {
            builder.a(EzSMessageContactDao.Properties.TargetDevId.a(contact.devId))
        }
        return builder
    }

    companion object {
        const val TAG = "MessageMaster"
    }
}
