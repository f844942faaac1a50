/*
 * Defines the two interfaces that connect the feedback screen to its logic. The presenter receives
 * user actions such as paging, sending text, images and video, resending, scoring and rich text
 * clicks, and it answers through the view's list, progress, result and open methods.
 */
package com.cydalin.ui.message.feedback;

import com.cydalin.base.mvp.BasePresenter;
import com.cydalin.base.mvp.BaseView;
import com.cydalin.business.feedback.model.FeedbackMessage;

import java.util.List;

public class FeedbackContract {
    public interface FeedbackView extends BaseView<FeedbackPresenter> {
        /**
         * Differs from showFeedbacks in that the caller chooses whether to scroll; the activity
         * also stops its refresh and load-more indicators here.
         */
        void showFeedbacksAndScroll(List<FeedbackMessage> messages, boolean scrollToBottom);

        void showFeedbacks(List<FeedbackMessage> messages);

        // 显示正在获取服务端反馈消息
        void showLoadingFeedback();

        // 隐藏正在获取服务端反馈消息
        void hideLoadingFeedback();

        // 显示正在提交满意评分
        void showSubmittingScore();

        // 显示提交满意评分结果
        void showScoreSubmitResult(boolean result);

        // 显示正在上传视频
        void showUploadingVideo();

        // 显示视频上传结果
        void showUploadResult(int result);

        // 打开图片
        void openImage(String imageUrl);

        // 打开视频
        void openVideo(String videoUrl);

        void openUrl(String url);

        // 服务器返回的反馈消息被点击
        void onMessageClick(String message);

        void openFile(String filePath);
    }

    public interface FeedbackPresenter extends BasePresenter<FeedbackView> {
        /**
         * The activity passes true from onLoadMore() and false from onRefresh().
         */
        void loadFeedbacks(boolean refresh);

        void sendFeedback(String message);

        void sendImage(String imagePath);

        void sendVideo(String videoPath);

        void resendMessage(FeedbackMessage message);

        void submitScore(int score, int messageId);

        /**
         * type and value arrive unchanged from the adapter's rich text listener.
         */
        void handleRichTextClick(int type, String value);
    }
}
