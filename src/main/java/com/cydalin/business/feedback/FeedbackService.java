package com.cydalin.business.feedback;

import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.business.feedback.model.FeedbackSendResult;
import com.cydalin.common.ResultCallback;

import java.util.List;

/**
 * Feedback operations. Results are delivered asynchronously through ResultCallback, with data only
 * when the call succeeds.
 */
public interface FeedbackService {

    /**
     * @param message_id   新客户流程 -1，老客户追加，加上会话ID
     * @param content_type 内容类型，自由文本 text，图片 image，视频 video
     * @param content      内容字符串，自由文本、视频、图片时为视频链接、图片链接
     * @param callback     结果回调
     */
    void sendFeedback(int message_id, String content_type, String content, ResultCallback<FeedbackSendResult> callback);

    /**
     * message_id selects the conversation. step is sent to the server unchanged, and the matching
     * messages come back through the callback.
     */
    void fetchFeedbackList(int message_id, int step, final ResultCallback<List<FeedbackMessage>> callback);

    /**
     * 获取客服中心会话消息摘要内容
     *
     * @return 返回TextView显示的文本，视频、图片使用格式"[视频]"、"[图片]"等
     */
    String getLastMessageSummary();

    /**
     * 获取客服中心消息时间
     *
     * @return 最新消息的时间戳，没有消息时返回0
     */
    long getLastMessageTime();

    /**
     * 上传文件，成功后回调文件的访问路径，文件不存在时回调1009
     */
    void uploadFile(String filePath, final ResultCallback<String> callback);
}
