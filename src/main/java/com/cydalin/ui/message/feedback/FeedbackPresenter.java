/*
 * Drives a feedback chat screen: it keeps one list of messages ordered by ctime, fills it from
 * local storage and the server, and hands it to the view after each change. Loads and sends run
 * through model callbacks, each of which merges results into the shared list, writes them to
 * storage, and redraws if the view is still attached. A sent message is shown at once with status
 * 0 and becomes 1 or 2 when the reply arrives. A video needs two uploads, thumbnail then file,
 * before its message is sent. Pushed custom messages trigger a fetch of newer entries.
 */
package com.cydalin.ui.message.feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.business.feedback.model.FeedbackSendResult;
import com.cydalin.business.feedback.model.VideoMessage;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.business.h.deeplink.DeepLinkParser;
import com.cydalin.business.push.deeplink.bean.DeepLinkResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.Presenter;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presenter for the feedback chat. It keeps one in-memory list of messages sorted by ctime,
 * mirrors it to the local store through the model, and refreshes when a custom message is pushed
 * through OnMessageChangeCallback.
 */
public class FeedbackPresenter extends Presenter<FeedbackContract.FeedbackView> implements FeedbackContract.FeedbackPresenter, OnMessageChangeCallback {

    /**
     * Single list shared by every callback and handed as is to the view; mergeMessages and
     * sortByTime keep it in ctime order, and sending code mutates entries in place so later
     * redraws show the new status.
     */
    private List<FeedbackMessage> messages = new ArrayList<>();

    private FeedbackModel model;

    public FeedbackPresenter(FeedbackContract.FeedbackView view, FeedbackModel model) {
        super(view);
        this.model = model;
    }

    /**
     * Loads messages first, then subscribes to pushed messages and notifies customer service.
     * releaseView undoes the subscription.
     */
    @Override
    public void start() {
        // Runs before register, so any push handled afterwards computes lastMessageId from the
        // list this fills from storage.
        loadMessages();
        model.register(this);
        model.notifyCustomerService();
    }

    /**
     * Counterpart of the register call in start.
     */
    @Override
    public void releaseView() {
        model.unregister(this);
        super.releaseView();
    }

    private void loadMessages() {
        // Cleared so a repeated start does not keep entries from an earlier load.
        messages.clear();
        final List<FeedbackMessage> localMessages = model.loadLocalMessages(20);

        Logs.debug("FeedbackPresenter", "req feedback list first in from db:" + localMessages);
        if (localMessages == null || localMessages.size() <= 0) {
            // Nothing stored: fetch 10 messages from id 0 and save them so the next start finds
            // them locally. Success here means exactly HTTP_OK (200) with a non-empty list, and
            // the loading state is hidden either way.
            model.loadRemoteMessages(0, 10, new ResultCallback<List<FeedbackMessage>>() {
                @Override
                public void onResultCallback(int errorCode, List<FeedbackMessage> remoteMessages) {
                    Logs.debug("FeedbackPresenter", "req feedback list first in from cloud:" + errorCode + "::" + remoteMessages);
                    if (isAttached()) {
                        if (HttpURLConnection.HTTP_OK == errorCode && remoteMessages != null && remoteMessages.size() > 0) {
                            model.saveMessages(remoteMessages);
                            mergeMessages(remoteMessages);
                            getAttachedView().showFeedbacks(messages);
                        }
                        getAttachedView().hideLoadingFeedback();
                    }
                }
            });
        } else if (isAttached()) {
            // Stored messages are shown at once, then the server is asked for 10 messages from the
            // id of the newest message that did not fail.
            mergeMessages(localMessages);
            getAttachedView().showFeedbacks(messages);

            final int lastMessageId = lastMessageId();

            if (messages.isEmpty() && isAttached()) {
                getAttachedView().showLoadingFeedback();
            }

            model.loadRemoteMessages(lastMessageId, 10, new ResultCallback<List<FeedbackMessage>>() {
                @Override
                public void onResultCallback(int errorCode, List<FeedbackMessage> remoteMessages) {

                    if (isAttached()) {
                        if (ResponseCodes.isSuccessCode(errorCode)) {
                            if (remoteMessages != null) {
                                // Stored copies of the fetched messages are deleted while
                                // mergeMessages replaces equal entries in memory; this branch
                                // saves nothing back. A success with a null list still hides the
                                // loading state.
                                model.deleteMessages(remoteMessages);
                                mergeMessages(remoteMessages);
                                getAttachedView().showFeedbacks(messages);
                            }
                        }
                        getAttachedView().hideLoadingFeedback();
                    }
                }

            });
        }
    }

    @Override
    public void loadFeedbacks(final boolean bottom) {
        int from;
        // Bottom pages with the newest non-failed id and count 10, the other direction with the
        // oldest non-failed id and count -10. With an empty list, or only failed messages, both
        // ids are 0.
        if (bottom) {
            from = lastMessageId();
        } else {
            from = firstMessageId();
        }
        model.loadRemoteMessages(from, bottom ? 10 : -10, new ResultCallback<List<FeedbackMessage>>() {
            @Override
            public void onResultCallback(int errorCode, List<FeedbackMessage> remoteMessages) {
                // The list is updated even when the view is gone, and only the redraw depends on
                // isAttached. A failed fetch still redraws with the unchanged list.
                if (ResponseCodes.isSuccessCode(errorCode)) {
                    if (remoteMessages != null) {
                        model.notifyCustomerService();
                        model.deleteMessages(remoteMessages);
                        mergeMessages(remoteMessages);
                    }
                }

                if (isAttached()) {
                    getAttachedView().showFeedbacksAndScroll(messages, bottom);
                }
            }

        });
    }

    /**
     * removeAll drops entries equal to incoming ones by FeedbackMessage.equals, addAll appends the
     * new copies, and the sort restores ctime order. Example: list [A,B] and input [B',C] with B'
     * equal to B gives [A,B',C] before sorting. Null or empty input leaves the list and its order
     * untouched.
     */
    private void mergeMessages(List<FeedbackMessage> remoteMessages) {
        if (remoteMessages != null && remoteMessages.size() > 0) {
            messages.removeAll(remoteMessages);
            messages.addAll(remoteMessages);
            sortByTime();
        }
    }

    /**
     * ctime compares as a String, character by character: "9" sorts after "10" unless both have
     * the same length. Collections.sort is stable, so equal ctimes keep their insertion order. A
     * null ctime throws.
     */
    private void sortByTime() {
        Collections.sort(messages, new Comparator<FeedbackMessage>() {
            @Override
            public int compare(FeedbackMessage lhs, FeedbackMessage rhs) {
                return lhs.ctime.compareTo(rhs.ctime);
            }
        });
    }

    /**
     * Scans from the end, skipping failed messages, whose ids may still be local ones from
     * buildMessage. Example: statuses [1,1,2] with ids [5,7,9] returns 7. An empty or all-failed
     * list returns 0.
     */
    private int lastMessageId() {
        int size = messages.size();
        for (int i = size - 1; i >= 0; i--) {
            FeedbackMessage message = messages.get(i);
            // status 2: sending failed
            if (message.status != 2) {
                return message.message_id;
            }
        }

        return 0;
    }

    /**
     * Same rule from the front: the first message whose status is not 2, else 0.
     */
    private int firstMessageId() {
        for (FeedbackMessage message : messages) {
            if (message.status != 2) {
                return message.message_id;
            }
        }
        return 0;
    }

    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> messageContacts) {

    }

    /**
     * The parameter shadows the field of the same name. Each batch triggers at most one refresh
     * toward newer messages, however many custom messages it holds.
     */
    @Override
    public void onMessageChange(ArrayList<SMessage> messages) {

        for (SMessage message : messages) {
            if (message.isCustomMsg()) {
                loadFeedbacks(true);
                break;
            }
        }

    }

    @Override
    public void onUnreadChange() {

    }

    @Override
    public void sendFeedback(String content) {
        sendMessage(buildMessage("text", content), false);
    }

    @Override
    public void sendImage(String localPath) {
        // The image travels as Base64 in content, while localPath keeps the file so that
        // resendMessage can re-encode it after a failure clears content.
        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
        String encodedImage = MediaUtils.bitmapToBase64(bitmap);
        FeedbackMessage feedbackMessage = buildMessage("image", encodedImage);
        feedbackMessage.localPath = localPath;
        sendMessage(feedbackMessage, false);
    }

    @Override
    public void resendMessage(FeedbackMessage message) {
        if (!isAttached() || message == null) {
            return;
        }
        // Reset to status 0 and redrawn before sending, so the message shows as in progress again.
        message.status = 0;
        getAttachedView().showFeedbacksAndScroll(messages, false);
        // Image content was emptied when the previous send failed, so it is rebuilt from
        // localPath. An empty encoding puts the message back to status 2 without any request.
        if ("image".equals(message.content_type)) {
            Bitmap bitmap = BitmapFactory.decodeFile(message.localPath);
            String encodedImage = MediaUtils.bitmapToBase64(bitmap);
            if (!TextUtils.isEmpty(encodedImage)) {
                message.content = encodedImage;
                sendMessage(message, true);
            } else {
                message.status = 2;
                getAttachedView().showFeedbacksAndScroll(messages, false);
            }
        } else {
            sendMessage(message, true);
        }
    }

    /**
     * New messages start at status 0, take ctime from model.getFeedbackId(), which places them in
     * the sort, and copy the object's localMessageid into message_id until a server reply replaces
     * it.
     */
    private FeedbackMessage buildMessage(String type, String content) {
        FeedbackMessage feedbackMessage = new FeedbackMessage();
        feedbackMessage.content_type = type;
        feedbackMessage.content = content;
        feedbackMessage.status = 0;
        feedbackMessage.type = "feedback";
        feedbackMessage.ctime = model.getFeedbackId();
        feedbackMessage.message_id = feedbackMessage.localMessageid;
        return feedbackMessage;
    }

    /**
     * isResend decides list handling: a new message is merged and the view scrolled to the bottom,
     * while a resent one is already in the list and is only redrawn.
     */
    private void sendMessage(final FeedbackMessage feedbackMessage, final boolean isResend) {

        if (!isResend) {

            mergeMessages(Arrays.asList(feedbackMessage));
            if (isAttached()) {
                getAttachedView().showFeedbacksAndScroll(messages, true);
            }
        } else {
            if (isAttached()) {
                getAttachedView().showFeedbacksAndScroll(messages, false);
            }
        }

        model.sendRemoteMessage(feedbackMessage.message_id, feedbackMessage.content_type, feedbackMessage.content, new ResultCallback<FeedbackSendResult>() {
            @Override
            public void onResultCallback(int errorCode, FeedbackSendResult result) {
                // Success needs a success code and a non-null result. The server id, and ctime
                // when present, replace the local ones, and image content turns from Base64 into
                // the returned URL.
                if (ResponseCodes.isSuccessCode(errorCode) && result != null) {
                    feedbackMessage.status = 1;
                    feedbackMessage.message_id = result.message_id;
                    if (!TextUtils.isEmpty(result.ctime)) {
                        feedbackMessage.ctime = result.ctime;
                    }
                    if ("image".equals(feedbackMessage.content_type)) {
                        feedbackMessage.content = result.image_url;
                    }
                } else {
                    // Failure marks status 2 and clears image content; resendMessage re-encodes it
                    // from localPath.
                    feedbackMessage.status = 2;
                    if ("image".equals(feedbackMessage.content_type)) {
                        feedbackMessage.content = "";
                    }
                }

                // A resend already has a stored row, so it is updated and re-sorted because ctime
                // may have changed. A new message is saved as a fresh row.
                if (isResend) {
                    model.updateMessage(feedbackMessage);
                    sortByTime();
                    if (isAttached()) {
                        getAttachedView().showFeedbacksAndScroll(messages, false);
                    }
                } else {
                    ArrayList<FeedbackMessage> list = new ArrayList<>();
                    list.add(feedbackMessage);
                    model.saveMessages(list);
                    if (isAttached()) {
                        getAttachedView().showFeedbacksAndScroll(messages, true);
                    }
                }

            }
        });
    }

    @Override
    public void sendVideo(final String path) {
        if (isAttached()) {
            final File video = new File(path);
            // A missing file reports 1009. A size of 50 * 1024 * 1024 = 52,428,800 bytes or more
            // reports 1001.
            if (video.exists()) {
                long videoSize = video.length();
                if (videoSize < 50 * 1024 * 1024) {
                    getAttachedView().showUploadingVideo();
                    // The message is built now, so its ctime comes from this moment. It joins the
                    // list only once both uploads succeed, with content set to the JSON of
                    // videoMessage.
                    final FeedbackMessage feedbackMessage = buildMessage("video", "");
                    final VideoMessage videoMessage = new VideoMessage();
                    videoMessage.setSize(video.length());
                    videoMessage.setTime(model.getVideoDuration(path));

                    //上传缩略图
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                    // The thumbnail is written beside the video with .jpg appended to the full
                    // name, e.g. /sdcard/a.mp4 gives /sdcard/a.mp4.jpg. It is deleted only after
                    // its upload succeeds.
                    final String thumbnailPath = video.getParent() + File.separator + video.getName() + ".jpg";
                    FileUtils.saveBitmap(thumbnail, thumbnailPath);
                    // The video upload starts only when the thumbnail URL is non-empty. If the
                    // view detaches before the thumbnail reply, the chain stops there.
                    model.uploadFile(thumbnailPath, new ResultCallback<String>() {
                        @Override
                        public void onResultCallback(int errorCode, String url) {
                            if (isAttached()) {
                                if (ResponseCodes.isSuccessCode(errorCode) && !TextUtils.isEmpty(url)) {
                                    new File(thumbnailPath).delete();
                                    videoMessage.setThumbnail(url);
                                    //上传视频源文件
                                    model.uploadFile(path, new ResultCallback<String>() {
                                        @Override
                                        public void onResultCallback(int errorCode, String url) {
                                            if (isAttached()) {
                                                // The upload result is shown for success and failure
                                                // alike. The message is sent even if the view is
                                                // gone, since sendMessage checks isAttached before
                                                // drawing.
                                                getAttachedView().showUploadResult(errorCode);
                                            }
                                            if (ResponseCodes.isSuccessCode(errorCode) && !TextUtils.isEmpty(url)) {
                                                videoMessage.setUrl(url);
                                                feedbackMessage.content = new Gson().toJson(videoMessage);
                                                sendMessage(feedbackMessage, false);
                                            }
                                        }
                                    });
                                } else {
                                    getAttachedView().showUploadResult(errorCode);
                                }
                            }
                        }
                    });
                } else {
                    getAttachedView().showUploadResult(1001);
                }
            } else {
                getAttachedView().showUploadResult(1009);
            }
        }
    }

    @Override
    public void submitScore(final int messageId, final int score) {
        if (isAttached()) {
            // An id not in the list returns before any request or loading state.
            final FeedbackMessage message = findMessageById(messageId);
            if (message == null) {
                return;
            }
            getAttachedView().showSubmittingScore();
            // The score goes out as a "score" message carrying the rated message's id and the
            // number as text.
            model.sendRemoteMessage(messageId, "score", "" + score, new ResultCallback<FeedbackSendResult>() {
                @Override
                public void onResultCallback(int errorCode, FeedbackSendResult result) {

                    if (isAttached()) {
                        if (ResponseCodes.isSuccessCode(errorCode)) {
                            // The local content becomes the score only on success. The stored copy
                            // is deleted in both cases, and the view receives the outcome as a
                            // boolean.
                            message.content = "" + score;
                        }
                        model.deleteMessages(Arrays.asList(message));

                        getAttachedView().showScoreSubmitResult(ResponseCodes.isSuccessCode(errorCode));
                        getAttachedView().showFeedbacksAndScroll(messages, false);
                    }

                }
            });
        }
    }

    /**
     * Linear search returning the first entry with this id, or null.
     */
    private FeedbackMessage findMessageById(int messageId) {
        for (FeedbackMessage message : messages) {
            if (message.message_id == messageId) {
                return message;
            }
        }
        return null;
    }

    @Override
    public void handleRichTextClick(int messageId, String action) {
        handleAction(action);
    }

    /**
     * Action types as DeepLinkParser's handlers give them: 0 ext_url, 1 url, 2 phone, 3 message,
     * 4 activity, each to the view call whose body does that. Other types and unresolved actions
     * do nothing.
     */
    private void handleAction(String action) {
        // Each click resolves the action with a new parser and passes the same resolved URL to
        // whichever view method the type selects.
        DeepLinkParser parser = new DeepLinkParser();
        DeepLinkResult deepLinkResult = parser.resolve(action);
        if (deepLinkResult != null) {
            String url = deepLinkResult.getUrl();
            switch (deepLinkResult.getActionType()) {
                case 0:
                    getAttachedView().openImage(url);
                    break;
                case 1:
                    getAttachedView().openVideo(url);
                    break;
                case 2:
                    getAttachedView().openUrl(url);
                    break;
                case 3:
                    getAttachedView().onMessageClick(url);
                    break;
                case 4:
                    getAttachedView().openFile(url);
                    break;
            }
        }
    }


}
