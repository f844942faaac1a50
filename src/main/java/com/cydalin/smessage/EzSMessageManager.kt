/*
 * Keeps messages in a greenDAO table where every row belongs to a home ID and a user ID. Incoming
 * SMessage objects are converted to EzSMessage rows, and duplicates are skipped on insert. Three
 * private builders assemble a QueryBuilder from optional parameter objects: a paged list query, an
 * unread query and a delete query. Public methods run these builders as a list, a count, or a bulk
 * transactional update or delete. The read flag is cleared by loading the matching rows, setting
 * read in memory, and writing them back with updateInTx.
 */
package com.cydalin.smessage

import com.cydalin.common.log.Logs
import com.cydalin.common.util.CollectionUtils
import com.cydalin.smessage.bean.DeleteQueryParams
import com.cydalin.smessage.bean.SMessage
import com.cydalin.smessage.bean.SMessageQueryParams
import com.cydalin.smessage.bean.UnreadQueryParams
import com.cydalin.spotmau.db.DatabaseManager
import com.cydalin.spotmau.db.bean.EzSMessage
import com.cydalin.spotmau.db.bean.EzSMessageDao
import org.greenrobot.greendao.query.QueryBuilder
import kotlin.math.abs

/**
 * 消息工具类
 */
class EzSMessageManager {

    /**
     * Fetched once and shared by every method. Construction throws NullPointerException if the
     * DatabaseManager instance returns a null messageDao.
     */
    private val sMessageDao = DatabaseManager.getInstance().messageDao!!

    /**
     * 插入一条消息
     * @param msg: 消息
     * @param homeId: 当前家庭ID
     * @param userId: 当前用户ID
     * @return 已插入数据项的 ROWID，消息已存在时返回 0
     */
    fun insertMessage(msg: SMessage, homeId: Int, userId: Int): Long {
        Logs.debug(TAG, "insert msg: $msg")
        val insert = msg.transformToEzSMessage()
        insert.homeId = homeId
        insert.userId = userId
        // The duplicate check looks at msg.id, exMsgType, homeId and userId. If msg.id or
        // exMsgType is null it reports no duplicate, so the message is always inserted.
        if (isMessageExist(msg, homeId, userId)) {
            Logs.debug(TAG, "msg is exist!!!")
            return 0L
        }
        // INSERT OR REPLACE works on the primary key, so a row whose key already exists is
        // overwritten rather than rejected.
        return sMessageDao.insertOrReplace(insert)
    }

    /**
     * 根据消息类型查询
     * @param homeId: 当前家庭ID
     * @param userId: 当前用户ID
     * @param params: 查询条件
     * @return 消息列表
     */
    fun queryMessages(homeId: Int, userId: Int, params: SMessageQueryParams?): ArrayList<SMessage> {
        val list = arrayListOf<SMessage>()

        // Even with null params the builder limits the result, so at most 10 newest messages come
        // back.
        val listQuery = createQueryBuilder(params, homeId, userId).list()
        if (!listQuery.isNullOrEmpty()) {
            for (ezMessage in listQuery) {
                val smessage = SMessage()
                smessage.transformFromEzSMessage(ezMessage)
                list.add(smessage)
            }
        }
        return list
    }

    /**
     * 根据消息Id查询
     *
     * @param homeId Home id.
     * @param userId User id.
     * @param id     the id
     * @return the array list
     */
    fun queryMessageById(homeId: Int, userId: Int, id: Long): ArrayList<SMessage> {
        val list = arrayListOf<SMessage>()

        // Filters on the MsgId column, not the row Id. Rows with the same MsgId but different
        // ExMsgType can coexist, so the list may hold more than one entry.
        val listQuery = sMessageDao.queryBuilder()
                .where(
                        EzSMessageDao.Properties.MsgId.eq(id),
                        EzSMessageDao.Properties.HomeId.eq(homeId),
                        EzSMessageDao.Properties.UserId.eq(userId)
                ).build()
                .list()
        if (!listQuery.isNullOrEmpty()) {
            for (ezMessage in listQuery) {
                val smessage = SMessage()
                smessage.transformFromEzSMessage(ezMessage)
                list.add(smessage)
            }
        }
        return list
    }

    /**
     * 根据消息ID清除未读标志
     *
     * @param homeId Home id.
     * @param userId User id.
     * @param id     the id
     */
    fun clearUnreadMessageById(homeId: Int, userId: Int, id: Long) {
        val messages = sMessageDao.queryBuilder()
                .where(
                        EzSMessageDao.Properties.MsgId.eq(id),
                        EzSMessageDao.Properties.HomeId.eq(homeId),
                        EzSMessageDao.Properties.UserId.eq(userId)
                ).build()
                .list()
        // Changes only the loaded entities. Nothing is persisted until updateInTx writes them all
        // in one transaction; an empty list writes nothing.
        messages.forEach {
            it.read = true
        }
        sMessageDao.updateInTx(messages)
    }

    /**
     * 创建查询条件(SMessageQueryParams为null时只按homeId和userId查询，但依旧会加上最大查询数量，按创建时间降序排序)
     * @param params SMessageQueryParams
     * @param homeId homeId
     * @param userId userId
     * @return QueryBuilder<EzSMessage>
     */
    private fun createQueryBuilder(params: SMessageQueryParams?, homeId: Int, userId: Int): QueryBuilder<EzSMessage> {
        // Home and user always constrain the result. Every later where call adds another condition
        // joined by AND.
        val qb = sMessageDao.queryBuilder().where(
                EzSMessageDao.Properties.HomeId.eq(homeId),
                EzSMessageDao.Properties.UserId.eq(userId))
        if (null != params) {
            params.msgType?.apply {
                qb.where(EzSMessageDao.Properties.ExMsgType.eq(this))
            }
            params.exclusiveMsgType?.apply {
                qb.where(EzSMessageDao.Properties.ExMsgType.notIn(this))
            }
            // 0：不过滤，2：操作者Id为0，其他：操作者Id不为0
            params.operationMode?.apply {
                if (params.operationMode != 0) {
                    // Any value other than 0 or 2, for example 1, keeps only messages whose
                    // operator id is not 0.
                    if (params.operationMode == 2) {
                        qb.where(EzSMessageDao.Properties.BodyBasicOperatorId.eq(0))
                    } else {
                        qb.where(EzSMessageDao.Properties.BodyBasicOperatorId.notEq(0))
                    }
                }
            }
            params.operatorIdList?.apply {
                if (isNotEmpty()) {
                    qb.where(EzSMessageDao.Properties.BodyBasicOperatorId.`in`(this))
                }
            }
            params.relMoIdList?.apply {
                if (isNotEmpty()) {
                    qb.where(EzSMessageDao.Properties.BodyBasicDevId.`in`(this))
                }
            }
            val msgSubTypes = params.msgSubTypeList
            val msgTitles = params.msgTitleList
            // Both branches add an IN condition for each non-empty list, joined by AND. A null or
            // empty list adds no filter.
            if (msgSubTypes.isNullOrEmpty() || msgTitles.isNullOrEmpty()) {
                msgSubTypes?.apply {
                    if (isNotEmpty()) {
                        qb.where(EzSMessageDao.Properties.ExMsgSubType.`in`(this))
                    }
                }
                msgTitles?.apply {
                    if (isNotEmpty()) {
                        qb.where(EzSMessageDao.Properties.BodyTitle.`in`(this))
                    }
                }
            } else {
                qb.where(
                        EzSMessageDao.Properties.ExMsgSubType.`in`(msgSubTypes),
                        EzSMessageDao.Properties.BodyTitle.`in`(msgTitles)
                )
            }
            params.isReaded?.apply { qb.where(EzSMessageDao.Properties.Read.eq(this)) }

            // 按 customGoValue 进行匹配过滤
            params.customGoValue?.apply {
                if (isNotEmpty()) {
                    qb.where(EzSMessageDao.Properties.CustomGoValue.`in`(this))
                }
            }

            // A null or zero step becomes 10 and is written back into params, so the caller's
            // object is changed. The sign of step picks the paging direction and its absolute
            // value is the page size.
            if (params.step == null) {
                params.step = 10
            } else if (params.step!! == 0) {
                params.step = 10
            }
            val step = params.step!!
            // beginMsgTime takes priority over beginMsgId. With step 5 and time T this returns up
            // to 5 rows with createTime > T and no order clause. With step -5 it returns the 5
            // newest rows with createTime < T.
            if (params.beginMsgTime != null) {
                if (step > 0) {
                    qb.where(EzSMessageDao.Properties.CreateTime.gt(params.beginMsgTime)).limit(step)
                } else {
                    qb.where(EzSMessageDao.Properties.CreateTime.lt(params.beginMsgTime))
                            .limit(abs(step)).orderDesc(EzSMessageDao.Properties.CreateTime)
                }
            } else if (params.beginMsgId != null) {
                if (step > 0) {
                    // Compares the row Id column, not MsgId, with beginMsgId. The backward page is
                    // still ordered by CreateTime, not by Id.
                    qb.where(EzSMessageDao.Properties.Id.gt(params.beginMsgId)).limit(step)
                } else {
                    qb.where(EzSMessageDao.Properties.Id.lt(params.beginMsgId))
                            .limit(abs(step)).orderDesc(EzSMessageDao.Properties.CreateTime)
                }
            } else {
                qb.limit(step).orderDesc(EzSMessageDao.Properties.CreateTime)
            }
        } else {
            // Null params: newest 10 rows for this home and user.
            qb.limit(10).orderDesc(EzSMessageDao.Properties.CreateTime)
        }

        return qb
    }

    /**
     * 获取未读消息的数量
     * @param homeId [Int]
     * @param userId [Int] 0：全部（包括自己和家人的消息），非0：自己或者特定家人的Id
     * @param params [UnreadQueryParams]
     * @return [Long] 消息数量
     */
    fun queryUnreadCount(homeId: Int, userId: Int, params: UnreadQueryParams?): Long {
        // Counts every matching unread row; no limit is applied.
        return createUnreadQueryBuilder(params, homeId, userId).count()
    }

    /**
     * 是否拥有未读消息
     * @param homeId [Int]
     * @param userId [Int]
     * @param params [UnreadQueryParams]
     * @return [Boolean] true：有未读消息，false：无未读消息
     */
    fun hasUnReadMessages(homeId: Int, userId: Int, params: UnreadQueryParams?): Boolean {
        return queryUnreadCount(homeId, userId, params) > 0
    }

    /**
     * 将未读消息设置为已读
     * @param homeId [Int]
     * @param userId [Int] 0：全部（包括自己和家人的消息），非0：自己或者特定家人的Id
     * @param params [UnreadQueryParams]
     */
    fun clearUnreadCount(homeId: Int, userId: Int, params: UnreadQueryParams?) {
        // Loads every matching unread row without a limit before marking them read.
        val query = createUnreadQueryBuilder(params, homeId, userId).list()
        query.forEach {
            it.read = true
        }
        sMessageDao.updateInTx(query)
    }

    /**
     * Starts from rows whose Read column is not true. A homeId or userId of 0 or less skips that
     * filter, so 0 covers all homes or all users.
     */
    private fun createUnreadQueryBuilder(params: UnreadQueryParams?, homeId: Int, userId: Int): QueryBuilder<EzSMessage> {
        val query = sMessageDao.queryBuilder().where(EzSMessageDao.Properties.Read.notEq(true))
        if (homeId > 0) {
            query.where(EzSMessageDao.Properties.HomeId.eq(homeId))
        }
        if (userId > 0) {
            query.where(EzSMessageDao.Properties.UserId.eq(userId))
        }
        params?.apply {
            msgType?.let {
                // A type containing "member" also filters by operator id targetUserId. A type
                // containing "device" filters by device id targetDeviceId. If the text contains
                // both words, "member" wins. An exact ExMsgType match is added in every case.
                if (it.contains("member")) {
                    query.where(EzSMessageDao.Properties.BodyBasicOperatorId.eq(targetUserId))
                } else if (it.contains("device")) {
                    query.where(EzSMessageDao.Properties.BodyBasicDevId.eq(targetDeviceId))
                }
                query.where(EzSMessageDao.Properties.ExMsgType.eq(it))
            }

            // 按 customGoValue 进行匹配过滤
            if (CollectionUtils.isNotEmpty(customGoValue)) {
                query.where(EzSMessageDao.Properties.CustomGoValue.`in`(customGoValue))
            }
        }
        return query
    }

    /**
     * 根据条件删除消息，一次删除全部
     * @param params DeleteQueryParams
     * @param homeId homeId 非0 必传
     * @param userId userId 非0 必传
     */
    fun deleteMessages(params: DeleteQueryParams?, homeId: Int, userId: Int) {
        // Deletes every matching row in one transaction with no limit. With null params or a null
        // msgType, all messages of this home and user are removed.
        val query = createDeleteQueryBuilder(params, homeId, userId).list()
        sMessageDao.deleteInTx(query)
    }

    private fun createDeleteQueryBuilder(params: DeleteQueryParams?, homeId: Int, userId: Int): QueryBuilder<EzSMessage> {
        // Unlike the unread builder, homeId and userId are always applied, so passing 0 matches
        // only rows stored with 0.
        val query = sMessageDao.queryBuilder().where(
                EzSMessageDao.Properties.HomeId.eq(homeId),
                EzSMessageDao.Properties.UserId.eq(userId)
        )
        params?.msgType?.apply {
            if (this.contains("member")) {
                query.where(EzSMessageDao.Properties.BodyBasicOperatorId.eq(params.targetUserId))
            } else if (this.contains("device")) {
                query.where(EzSMessageDao.Properties.BodyBasicDevId.eq(params.targetDeviceId))
            }

            // Applied after the member or device filter, so the ExMsgType match is always exact.
            query.where(EzSMessageDao.Properties.ExMsgType.eq(this))
        }
        return query
    }

    /**
     * Is message exist boolean.
     *
     * @param msg    the msg
     * @param homeId Home id.
     * @param userId User id.
     * @return the boolean
     */
    private fun isMessageExist(msg: SMessage, homeId: Int, userId: Int): Boolean {
        // Copied into locals so the null checks smart-cast them for the query.
        val msgId = msg.id
        val exMsgType = msg.exMsgType
        return if (msgId != null && exMsgType != null) {
            sMessageDao.queryBuilder().where(
                        EzSMessageDao.Properties.MsgId.eq(msgId),
                        EzSMessageDao.Properties.ExMsgType.eq(exMsgType),
                        EzSMessageDao.Properties.HomeId.eq(homeId),
                        EzSMessageDao.Properties.UserId.eq(userId)).count() > 0
        } else false
    }
    /**
     * Syn empty home id message.
     *
     * @param homeId Home id.
     * @param userId User id.
     */
    fun synEmptyHomeIdMessage(homeId: Int, userId: Int) {
        // Selects rows stored under home 0 for this user. Because params are null, the builder
        // limits this to the 10 newest rows per call. With 25 such rows, three calls move 10, 10
        // and then 5.
        val qb = createQueryBuilder(null, 0, userId).list()
        if (qb.isNotEmpty()) {
            qb.forEach {
                it.homeId = homeId
            }
            // All reassigned rows are written in one transaction.
            sMessageDao.updateInTx(qb)
        }
    }
    companion object {
        private const val TAG = "MessageMaster"
    }
}
