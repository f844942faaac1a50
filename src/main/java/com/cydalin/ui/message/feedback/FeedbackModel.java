package com.cydalin.ui.message.feedback;

import android.media.MediaMetadataRetriever;

import com.cydalin.business.feedback.FeedbackService;
import com.cydalin.business.feedback.FeedbackServiceHolder;
import com.cydalin.business.feedback.controller.FeedbackController;
import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.business.feedback.model.FeedbackSendResult;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.CallbackRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the remote FeedbackService and the local FeedbackController store. Local rows are keyed by
 * the encoded user id.
 */
public class FeedbackModel extends CallbackRegistry {

    private FeedbackService remoteRepository;

    public FeedbackModel() {
        this.remoteRepository = FeedbackServiceHolder.getInstance();
    }

    public void saveMessages(List<FeedbackMessage> messages) {
        String eid = MediaUtils.getEncodedUserId();
        FeedbackController.saveAll(prepareMessages(messages, eid));
    }

    /**
     * Writes through updateOrInsert; no row is removed.
     */
    public void deleteMessages(List<FeedbackMessage> messages) {
        String eid = MediaUtils.getEncodedUserId();
        FeedbackController.updateOrInsert(prepareMessages(messages, eid));
    }

    /**
     * Mutates each passed message and returns them in a new list. Null input gives null.
     * localMessageid continues from the stored reply count: with 5 stored replies, a 3-item list
     * gets 6, 7 and 8.
     */
    private List<FeedbackMessage> prepareMessages(List<FeedbackMessage> messages, String eid) {
        int countReplies = FeedbackController.countReplies(eid);
        List<FeedbackMessage> result = new ArrayList<>();
        if (messages != null && messages.size() >= 0) {
            for (int i = 0; i < messages.size(); i++) {
                FeedbackMessage feedbackMessage = messages.get(i);
                feedbackMessage.feedback_id = eid;
                feedbackMessage.localMessageid = countReplies + i + 1;
                // Log entries always get this fixed localPath.
                if ("log".equals(feedbackMessage.content_type)) {
                    feedbackMessage.localPath = "/mnt/sdcard/com.ez1719.app/log.zip";
                }
                result.add(feedbackMessage);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * At most limit rows, for the current user only.
     */
    public List<FeedbackMessage> loadLocalMessages(int limit) {
        return FeedbackController.getRecentReplies(MediaUtils.getEncodedUserId(), limit);
    }

    public void loadRemoteMessages(int from, int limit, ResultCallback<List<FeedbackMessage>> callback) {
        remoteRepository.fetchFeedbackList(from, limit, callback);
    }

    public void sendRemoteMessage(int recvMsgId, String contentType, String content, ResultCallback<FeedbackSendResult> callback) {
        remoteRepository.sendFeedback(recvMsgId, contentType, content, callback);
    }

    /**
     * Returns a timestamp, which buildMessage uses as ctime.
     */
    public String getFeedbackId() {
        return MediaUtils.getIsoTimestamp();
    }

    public void updateMessage(FeedbackMessage message) {
        FeedbackController.updateReply(message);
    }

    public void uploadFile(String path, ResultCallback<String> callback) {
        remoteRepository.uploadFile(path, callback);
    }

    /**
     * Duration in milliseconds from METADATA_KEY_DURATION. Any failure, including a missing
     * duration key, gives 0.
     */
    public long getVideoDuration(String path) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Clears the unread messages of this type for the current family and the stored uid.
     */
    public void notifyCustomerService() {
        UnreadQueryParams deviceMessage = new UnreadQueryParams();
        deviceMessage.msgType = "costomer";
        MessageMaster.Companion.getInstance().clearUnreadCount(FamilyManager.getId(), UserManager.getInstance().getStoredUid(), deviceMessage);
    }

}
