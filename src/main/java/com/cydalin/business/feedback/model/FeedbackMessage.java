package com.cydalin.business.feedback.model;

/**
 * One message of the support conversation, as the feedback list returns it and as
 * FeedbackController stores it (EZFeedbackReplyInfo). content_type is text, image, video, log or
 * score_req; type "feedback" marks the user's own messages, anything else a reply. status: 0
 * sending, 1 sent, 2 failed. localMessageid numbers the rows kept on the phone.
 */
public class FeedbackMessage {
    public Long id;
    public String feedback_id;
    public int message_id;
    public String content_type;
    public String content;
    public String type;
    public String ctime;
    public String reply_user;
    public String localPath;
    public int status;
    public int localMessageid;

    public FeedbackMessage() {
    }

    public FeedbackMessage(Long id, String feedback_id, int message_id, String content_type,
            String content, String type, String ctime, String reply_user, String localPath,
            int status, int localMessageid) {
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

    public String getCtime() {
        return ctime;
    }

    @Override
    public String toString() {
        return "FeedbackMessage{id=" + id + ", feedback_id='" + feedback_id + "', message_id="
                + message_id + ", content_type='" + content_type + "', content='" + content
                + "', type='" + type + "', ctime='" + ctime + "', reply_user='" + reply_user
                + "', localPath='" + localPath + "', status=" + status + ", localMessageid="
                + localMessageid + '}';
    }
}
