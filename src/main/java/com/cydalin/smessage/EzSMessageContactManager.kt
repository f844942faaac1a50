/*
 * Saves, deletes and lists short-message contacts in a greenDAO table, with every row scoped to a
 * home id and a user id. Insert and remove both use buildContactQuery to find the stored row for a
 * contact. Insert returns the id of an existing match rather than adding a second row. Listing
 * converts each stored entity back into an SMessageContact. The DAO is taken from DatabaseManager
 * once, when the manager is built.
 */
package com.cydalin.smessage

import com.cydalin.common.log.Logs
import com.cydalin.smessage.bean.SMessageContact
import com.cydalin.spotmau.db.DatabaseManager
import com.cydalin.spotmau.db.bean.EzSMessageContact
import com.cydalin.spotmau.db.bean.EzSMessageContactDao
import org.greenrobot.greendao.query.QueryBuilder

import java.util.ArrayList

/**
 * 管理短消息联系人在数据库中的增删查
 */
class EzSMessageContactManager {

    /**
     * The !! makes construction throw if DatabaseManager has no message contact DAO yet.
     */
    private val contactDao: EzSMessageContactDao = DatabaseManager.getInstance().messageContactDao!!

    fun insertSMessageContact(contact: SMessageContact, homeId: Int, userId: Int): Long {
        // unique() returns null when nothing matches and, in greenDAO, throws if several rows
        // match, so this assumes at most one row per contact key.
        val contactBean: EzSMessageContact? = buildContactQuery(
            homeId,
            userId,
            contact
        ).unique()
        if (contactBean != null) {
            Logs.debug(TAG, "contact is exist: $contact")
            return contactBean.id
        }
        Logs.debug(TAG, "insert contact: $contact")
        val ezSMessageContact = contact.transformToEzSMessageContact()
        // Setting the scope after conversion gives the stored row the same home and user values
        // that buildContactQuery filters on.
        ezSMessageContact.homeId = homeId
        ezSMessageContact.userId = userId
        // Returns the row id of the newly written entity.
        return contactDao.insertOrReplace(ezSMessageContact)
    }

    fun removeSMessageContact(contact: SMessageContact, homeId: Int, userId: Int): Boolean {
        val contactBean: EzSMessageContact? = buildContactQuery(
            homeId,
            userId,
            contact
        ).unique()

        if (contactBean != null) {
            Logs.debug(TAG, "remove contact: $contact")
            contactDao.delete(contactBean)
            return true
        }
        return false
    }

    fun querySMessageContacts(homeId: Int, userId: Int): ArrayList<SMessageContact> {
        val queryList: List<EzSMessageContact>? = contactDao.queryBuilder()
            .where(
                EzSMessageContactDao.Properties.HomeId.eq(homeId),
                EzSMessageContactDao.Properties.UserId.eq(userId)
            ).list()

        val list = ArrayList<SMessageContact>()
        // A null or empty result gives an empty list, never null.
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
        // The builder is narrowed in place. A contact that is neither a member nor a device
        // contact is matched on home, user and message type alone, so any stored contact of that
        // type counts as a match.
        val builder = contactDao.queryBuilder()
            .where(
                EzSMessageContactDao.Properties.HomeId.eq(homeId),
                EzSMessageContactDao.Properties.UserId.eq(userId),
                EzSMessageContactDao.Properties.MsgType.eq(contact.msgType)
            )
        // 成员联系人按目标用户匹配，设备联系人按目标设备匹配
        if (contact.isMemberContact()) {
            builder.where(EzSMessageContactDao.Properties.TargetUserId.eq(contact.userId))
        } else if (contact.isDeviceContact()) {
            builder.where(EzSMessageContactDao.Properties.TargetDevId.eq(contact.devId))
        }
        return builder
    }

    companion object {
        const val TAG = "MessageMaster"
    }
}
