/*
 * Holds one message row of the feedback table, exposed both as public fields and through getters
 * and setters. The constructor takes values in the table's column order, so EZFeedbackReplyInfoDao
 * can build it from a cursor. The Long id is left null for a new message, and the DAO fills it in
 * with the row id after insert.
 */
package com.cydalin.spotmau.db.bean;

/**
 * One message of a feedback conversation with support, kept on the phone.
 */
public class EZFeedbackReplyInfo {

    /**
     * Null until the object is inserted, then set by the DAO to the row id that SQLite assigned.
     */
    public Long id;
    public String feedback_id;
    /**
     * message_id, status and localMessageid are primitives, so they default to 0 and are always
     * written; they cannot hold NULL.
     */
    public int message_id;
    public String content_type;
    public String content;
    public String type;
    public String ctime;
    public String reply_user;
    public String localPath;
    public int status;
    public int localMessageid;

    public EZFeedbackReplyInfo() {
    }

    /**
     * Arguments follow columns 0 to 10. The DAO passes cursor values positionally, so their order
     * must match.
     */
    public EZFeedbackReplyInfo(Long id, String feedback_id, int message_id, String content_type, String content, String type, String ctime, String reply_user, String localPath, int status, int localMessageid) {
        this.id = id;
        this.feedback_id = feedback_id;
        this.message_id = message_id;
        this.content_type = content_type;
        this.content = content;
        this.type = type;
        this.ctime = ctime;
        this.reply_user = reply_user;
        this.localPath = localPath;
        this.status = status;
        this.localMessageid = localMessageid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFeedback_id() {
        return feedback_id;
    }

    public void setFeedback_id(String feedback_id) {
        this.feedback_id = feedback_id;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getReply_user() {
        return reply_user;
    }

    public void setReply_user(String reply_user) {
        this.reply_user = reply_user;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLocalMessageid() {
        return localMessageid;
    }

    public void setLocalMessageid(int localMessageid) {
        this.localMessageid = localMessageid;
    }
}
