/*
 * Keeps feedback messages in a local database table through a DAO obtained when the class loads.
 * It converts between FeedbackMessage models and EZFeedbackReplyInfo entities field by field. Rows
 * are grouped by feedback_id, which FeedbackServiceImpl looks up by the encoded user id. Reads
 * filter on feedback_id and sort by ctime or message_id. Writes either insert new rows or update
 * rows found by message_id or by local message id, with updateOrInsert choosing per record.
 */
package com.cydalin.business.feedback.controller;

import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.db.bean.EZFeedbackReplyInfo;
import com.cydalin.spotmau.db.bean.EZFeedbackReplyInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存控制,一个用户最多保存12条
 */
public class FeedbackController {

    private static int maxFeedbackCount = 12;//一个用户最多保存12条

    private static final String TRIGGER_SQL = "CREATE TRIGGER delete_feedback_if_more_than_12 " +
            " AFTER INSERT ON feedback" +
            " BEGIN " +
            " DELETE FROM feedback" +
            " WHERE (SELECT count(_id) from feedback where feedback.feedback_id=new.feedback_id) >" + maxFeedbackCount +
            " and feedback._id in (SELECT feedback._id FROM feedback where feedback.feedback_id=new.feedback_id order by ctime DESC limit (select count(_id) from feedback where feedback.feedback_id=new.feedback_id) offset " + maxFeedbackCount + ");" +
            " END;";

    private static EZFeedbackReplyInfoDao replyDao;

    static {
        // Runs once at class load, so the database manager must be able to hand out the DAO before
        // any method here is first used.
        replyDao = DatabaseManager.getInstance().getFeedbackReplyInfoDao();
    }

    /**
     * 保存列表中所有元素
     */
    public static void saveAll(List<FeedbackMessage> list) {
        // Converts the whole list and inserts it in one transaction.
        replyDao.insertInTx(toEntities(list), true);
    }

    /**
     * 保存元素
     */
    public static void updateOrInsert(List<FeedbackMessage> list) {
        if (list == null || list.isEmpty())
            return;
        // Null entries are skipped; each other record is updated when a completed copy is already
        // stored, and inserted otherwise.
        for (FeedbackMessage record : list) {
            if (record == null) {
                continue;
            }
            if (hasCompletedReply(record)) {
                Logs.debug("FeedbackController", "update:" + record);
                updateReply(record);
            } else {
                Logs.debug("FeedbackController", "insert:" + record);
                insertReply(record);
            }
        }
    }

    /**
     * 判断是否已经有了针对某条反馈的回复，避免重复保存
     */
    private static Boolean hasCompletedReply(FeedbackMessage rep) {
        // A record counts as stored only when a cached row under the same feedback_id has the same
        // message_id and status 1. A matching row with any other status does not count, so the
        // record is inserted.
        List<FeedbackMessage> replies = getReplies(rep.feedback_id);
        if (replies == null || replies.isEmpty())
            return false;
        for (FeedbackMessage reply : replies) {
            if (reply == null)
                continue;
            if (rep.message_id == reply.message_id && reply.status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取某条反馈的最新回复
     */
    public static FeedbackMessage getLatestReply(String feedback_id) {
        // Newest here means highest message_id, not latest ctime; the limit of 1 keeps only that
        // row, and null is returned when feedback_id has no rows.
        List<FeedbackMessage> replies = toModels(replyDao.queryBuilder()
                .where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedback_id))
                .orderDesc(EZFeedbackReplyInfoDao.Properties.Message_id)
                .limit(1)
                .list());
        if (replies != null && replies.size() > 0) {
            return replies.get(0);
        }
        return null;
    }

    /**
     * 插入单条回复
     */
    public static Boolean insertReply(FeedbackMessage reply) {
        EZFeedbackReplyInfo entity = toEntity(reply);
        // The return value is always true.
        replyDao.insert(entity);
        return true;
    }

    /**
     * 某条反馈的所有回复，按时间排序
     */
    public static List<FeedbackMessage> getReplies(String feedback_id) {
        // Ascending ctime, so the oldest reply comes first.
        List<EZFeedbackReplyInfo> all = replyDao.queryBuilder()
                .where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedback_id))
                .orderAsc(EZFeedbackReplyInfoDao.Properties.Ctime)
                .list();
        return toModels(all);
    }

    /**
     * 更新本地记录
     */
    public static boolean updateLocalReply(FeedbackMessage reply) {
        // Matches the row by feedback_id and local message id, then copies message_id, status,
        // content and ctime onto it; returns false when nothing matches.
        EZFeedbackReplyInfo replyInfo = findByLocalMessageId(reply.feedback_id, reply.localMessageid);
        if (replyInfo != null) {
            replyInfo.message_id = reply.message_id;
            replyInfo.status = reply.status;
            replyInfo.content = reply.content;
            replyInfo.ctime = reply.ctime;
            replyDao.update(replyInfo);
            return true;
        }
        return false;
    }

    /**
     * 更新
     */
    public static boolean updateReply(FeedbackMessage reply) {
        // Matches by feedback_id and message_id and refreshes only content and ctime; status and
        // the local fields are kept.
        EZFeedbackReplyInfo replyInfo = findByMessageId(reply.feedback_id, reply.message_id);
        if (replyInfo != null) {
            replyInfo.content = reply.content;
            replyInfo.ctime = reply.ctime;
            replyDao.update(replyInfo);
            return true;
        }
        return false;
    }

    private static EZFeedbackReplyInfo findByLocalMessageId(String feedback_id, int localId) {
        List<EZFeedbackReplyInfo> list = replyDao.queryBuilder()
                .where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedback_id),
                        EZFeedbackReplyInfoDao.Properties.LocalMessageid.eq(localId))
                .list();
        // If several rows match, the first one returned by the query is used.
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    private static EZFeedbackReplyInfo findByMessageId(String feedback_id, int messageId) {
        List<EZFeedbackReplyInfo> list = replyDao.queryBuilder()
                .where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedback_id),
                        EZFeedbackReplyInfoDao.Properties.Message_id.eq(messageId))
                .list();
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * 获取某条反馈下的回复数量
     */
    public static int countReplies(String feedback_id) {
        // Loads and converts every matching row only to take the list size.
        List<FeedbackMessage> messages = toModels(
                replyDao.queryBuilder().where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedback_id))
                        .list());
        if (messages != null && messages.size() > 0)
            return messages.size();
        else
            return 0;
    }

    public static EZFeedbackReplyInfo toEntity(FeedbackMessage reply) {
        if (reply == null) {
            return null;
        }

        // The constructor argument order must stay in step with toEntities and toModels, which
        // pass the same eleven fields.
        EZFeedbackReplyInfo entity = new EZFeedbackReplyInfo(reply.id, reply.feedback_id, reply.message_id,
                reply.content_type, reply.content, reply.type, reply.ctime, reply.reply_user,
                reply.localPath, reply.status, reply.localMessageid);
        return entity;
    }

    public static List<EZFeedbackReplyInfo> toEntities(List<FeedbackMessage> replies) {
        // A null list gives null rather than an empty list, and toModels does the same.
        if (replies == null) {
            return null;
        }
        List<EZFeedbackReplyInfo> entities = new ArrayList<>();
        for (FeedbackMessage reply : replies) {
            entities.add(new EZFeedbackReplyInfo(reply.id, reply.feedback_id, reply.message_id, reply
                    .content_type, reply.content, reply.type, reply.ctime, reply.reply_user, reply.localPath,
                    reply.status, reply.localMessageid));
        }
        return entities;
    }

    public static List<FeedbackMessage> toModels(List<EZFeedbackReplyInfo> entities) {
        if (entities == null) {
            return null;
        }
        List<FeedbackMessage> models = new ArrayList<>();
        // Each entity becomes a new model object, so callers never hold the DAO's entity
        // instances.
        for (EZFeedbackReplyInfo entity : entities) {
            models.add(new FeedbackMessage(entity.id, entity.feedback_id, entity.message_id, entity.content_type, entity.content,
                    entity.type, entity.ctime, entity.reply_user, entity.localPath, entity.status, entity.localMessageid));
        }
        return models;
    }


    /**
     * 最后step条回复
     */
    public static List<FeedbackMessage> getRecentReplies(String feedbackId, int step) {
        // Newest ctime first, at most step rows, so the result is in reverse time order compared
        // with getReplies.
        List<EZFeedbackReplyInfo> all = replyDao.queryBuilder()
                .where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId))
                .orderDesc(EZFeedbackReplyInfoDao.Properties.Ctime)
                .limit(step)
                .list();
        return toModels(all);
    }

}
