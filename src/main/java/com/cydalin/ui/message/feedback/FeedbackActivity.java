/*
 * Runs the online support chat screen. It wires the title bar, swipe layout, text field and media
 * picker to a FeedbackContract.FeedbackPresenter, and it implements the view side that the
 * presenter calls back with message lists, progress text, results and links to open. User actions
 * flow one way, from click listeners and onActivityResult into presenter methods, and results come
 * back through the FeedbackView methods, which feed the FeedbackAdapter and the layout manager. A
 * separate log upload path starts a LogComponent upload from the title bar and ends in
 * LogUploadReceiver, which is registered in onCreate and removed in onDestroy.
 */
package com.cydalin.ui.message.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.base.mvp.BasePresenter;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.Log.upload.LogComponent;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterActivity;
import com.cydalin.ui.message.feedback.listener.OnResendListener;
import com.cydalin.ui.message.feedback.listener.OnRichTextClickListener;
import com.cydalin.ui.message.feedback.listener.OnScoreSubmitListener;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

public class FeedbackActivity extends BasePresenterActivity implements com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, FeedbackContract.FeedbackView {
    private CustomTitlebar titleBar;
    private RecyclerView recyclerView;
    private FeedbackAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeToLoadLayout swipeLayout;
    private EditText feedbackText;
    private ImageButton addButton;
    private Button sendButton;

    /**
     * 日志上传完成接收广播
     */
    private LogUploadReceiver logUploadReceiver;

    @Override
    protected BasePresenter initPresenter() {
        // Delegates to createPresenter, so the stored presenter always has the type that every
        // cast in this class expects.
        return createPresenter();
    }

    /**
     * Overridable factory: every user action below goes through the presenter field cast to
     * FeedbackContract.FeedbackPresenter, so whatever this returns handles all of them.
     */
    protected FeedbackContract.FeedbackPresenter createPresenter() {
        return new FeedbackPresenter(this, new FeedbackModel());
    }

    @Override
    public void initView() {
        titleBar = (CustomTitlebar) findViewById(R.id.ct_title);
        titleBar.showBackTitleAndRightIcon(ResourceUtil.getString(R.string.support_online_title), R.drawable.navbar_log_selector);
        // The left image button closes the screen and the right image button asks about uploading
        // logs; any other button type matches no case and does nothing.
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        showLogUploadDialog();
                        break;
                }
            }
        });

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.layout_swipe);
        // The activity itself receives both pull gestures; onRefresh and onLoadMore each map to
        // loadFeedbacks.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        // 反馈文字
        feedbackText = (EditText) findViewById(R.id.et_feedback_text);
        // 插入
        addButton = (ImageButton) findViewById(R.id.btn_feedback_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1000 must match the case in onActivityResult, which is where the
                // picked file is handled.
                MediaUtils.startPickMediaActivity(FeedbackActivity.this, 1000);
            }
        });
        // 发送
        sendButton = (Button) findViewById(R.id.btn_feedback_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-empty text is sent, and whitespace-only text still passes this check.
                // The text is converted to a String before the field is cleared, so clearing
                // cannot change what the presenter received.
                if (!TextUtils.isEmpty(feedbackText.getText())) {
                    ((FeedbackContract.FeedbackPresenter) presenter).sendFeedback(feedbackText.getText().toString());
                    feedbackText.setText("");
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        initRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the media picker result is handled; a result with no Intent, or an Intent with no
        // Uri, is dropped without notice.
        switch (requestCode) {
            case 1000:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    String fileName = MediaUtils.getPathFromUri(this, uri);
                    // The extension test accepts only two spellings. For example, a path ending in
                    // mp4 or MP4 goes to sendVideo, while clip.Mp4 or photo.jpg goes to sendImage.
                    if (fileName.endsWith("mp4") || fileName.endsWith("MP4")) {
                        ((FeedbackContract.FeedbackPresenter) presenter).sendVideo(fileName);
                    } else {
                        ((FeedbackContract.FeedbackPresenter) presenter).sendImage(fileName);
                    }
                }
                break;
        }
    }

    /**
     * Passes refresh=false to loadFeedbacks, while onLoadMore() passes true.
     */
    @Override
    public void onRefresh() {
        ((FeedbackContract.FeedbackPresenter) presenter).loadFeedbacks(false);
    }

    @Override
    public void onLoadMore() {
        ((FeedbackContract.FeedbackPresenter) presenter).loadFeedbacks(true);
    }

    @Override
    public void showFeedbacksAndScroll(List<FeedbackMessage> messages, boolean jumpToBottom) {
        // Both indicators are stopped whichever gesture started the load, so one callback serves
        // refresh and load more.
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);

        // addMessages replaces the adapter's content with this list instead of appending, so each
        // call must carry the full list to show.
        adapter.addMessages(messages);
        if (jumpToBottom) {
            // Positions count the day header rows. For example, 3 messages over 2 days give 5
            // rows, so this scrolls to position 4, the last message.
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedbackAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter copies these three listeners onto each message item when it binds, and that
        // is how row clicks reach the presenter.
        adapter.setScoreSubmitListener(new OnScoreSubmitListener() {
            @Override
            public void onScoreSubmit(int score, int messageId) {
                ((FeedbackContract.FeedbackPresenter) presenter).submitScore(score, messageId);
            }
        });
        adapter.setResendListener(new OnResendListener() {
            @Override
            public void onResend(FeedbackMessage message) {
                ((FeedbackContract.FeedbackPresenter) presenter).resendMessage(message);
            }
        });

        adapter.setRichTextClickListener(new OnRichTextClickListener() {
            @Override
            public void onRichTextClick(int type, String value) {
                ((FeedbackContract.FeedbackPresenter) presenter).handleRichTextClick(type, value);
            }
        });
    }

    @Override
    public void openImage(String imageUrl) {
        ActivityLauncher.openExternalUrl(this, imageUrl);
    }

    @Override
    public void openVideo(String videoUrl) {
        ActivityLauncher.openUrlSmart(this, videoUrl);
    }

    @Override
    public void openUrl(String url) {
        ActivityLauncher.dialPhone(this, url);
    }

    @Override
    public void onMessageClick(String message) {
        // A tapped server message is sent back as new feedback through the same presenter call as
        // the send button, and the input field is left untouched.
        Logs.debug("FeedbackActivity", "on message click:" + message);
        ((FeedbackContract.FeedbackPresenter) presenter).sendFeedback(message);
    }

    @Override
    public void openFile(String filePath) {
        ActivityLauncher.openActivityByName(this, filePath);
    }

    @Override
    public void showFeedbacks(List<FeedbackMessage> messages) {
        // Unlike showFeedbacksAndScroll, this always scrolls to the end and leaves the swipe
        // indicators as they are.
        adapter.addMessages(messages);
        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void showLoadingFeedback() {
        // Progress text goes through the base class showMessage; hideLoadingFeedback,
        // showScoreSubmitResult and showUploadResult each call hideLoading to remove it.
        showMessage(ResourceUtil.getString(R.string.feedback_getfeedback_ing));
    }

    @Override
    public void hideLoadingFeedback() {
        hideLoading();
    }

    @Override
    public void showSubmittingScore() {
        showMessage(ResourceUtil.getString(R.string.feedback_score_submit_ing));
    }

    @Override
    public void showScoreSubmitResult(boolean result) {
        hideLoading();
        // true不做任何提示，false弹吐司
        if (!result) {
            ToastUtils.showShort(this, R.string.feedback_score_submit_fail);
        }
    }

    @Override
    public void showUploadingVideo() {
        showMessage(ResourceUtil.getString(R.string.feedback_video_upload_ing));
    }

    @Override
    public void showUploadResult(int result) {
        // Hides the progress started by showUploadingVideo before any toast, so the indicator also
        // goes away on success.
        hideLoading();
        // 200：服务器响应成功
        if (200 != result) {
            // 1001：文件大小超出限制
            if (1001 == result) {
                ToastUtils.showShort(this, R.string.feedback_video_upload_fail_size);
            } else {
                ToastUtils.showShort(this, R.string.feedback_video_upload_fail);
            }
        }
    }

    private void showLogUploadDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(R.string.feedback_image_log_submit_tips);
        // Left is cancel and right is OK. Only the right button starts the upload, and the dialog
        // is dismissed after either button.
        dialog.setButtonTexts(R.string.btn_cancle, R.string.btn_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case rightButton:
                        uploadLog();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void uploadLog() {
        // Marks logging as uploading before the upload starts. LogUploadReceiver clears this flag
        // and hides the progress message when the result broadcast arrives; until then both stay
        // as set here.
        Logs.getConfig().setUploading(true);
        showMessage(ResourceUtil.getString(R.string.settings_log_uploading));
        ComponentHub.getComponent(LogComponent.class).startUpload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed in onDestroy before super.onDestroy, so the
        // receiver is active for the activity's lifetime.
        registerLogReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterLogReceiver();
        super.onDestroy();
    }

    private void registerLogReceiver() {
        logUploadReceiver = new LogUploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU");
        // The same receiver and filter are registered with LocalBroadcastManager and with the
        // Context, so the result is handled whether it is broadcast locally or through the system.
        LocalBroadcastManager.getInstance(this).registerReceiver(logUploadReceiver, intentFilter);
        registerReceiver(logUploadReceiver, intentFilter);
    }

    private void unregisterLogReceiver() {
        // Both registrations are undone. Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this relies on
        // registerLogReceiver having run in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logUploadReceiver);
        unregisterReceiver(logUploadReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_feedback;
    }

    class LogUploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast with no action returns early; otherwise only the single action in the
            // filter is acted on.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU":
                    Logs.getConfig().setUploading(false);

                    FeedbackActivity.this.hideLoading();

                    // A broadcast without the upload extra counts as a failure, because false is
                    // the default passed here.
                    boolean state = intent.getBooleanExtra("upload", false);
                    Logs.debug("LogUpload", "onReceive: uploadStatus=" + state);

                    if (state) {
                        FeedbackActivity.this.showToast(R.string.settings_log_upload_success);
                    } else {
                        FeedbackActivity.this.showToast(R.string.settings_log_upload_failed);
                    }
                    break;
            }
        }
    }
}
