/*
 * A video page for the album pager: it builds the player view, the play, pause and seek controls
 * and a status overlay, and shows the player state its presenter reports. createPresenter picks
 * VideoPresenter for type 3 entries and VideoPresenter2 for the rest and keeps it as controller;
 * bindViews relies on that field to get the IPC and to hand over the player view. The presenter
 * drives the screen through the VideoMediaView callbacks for loading, playing, paused, stopped,
 * status, progress and duration, while clicks and seek-bar drags go back to the controller. A
 * Handler hides the control bar three seconds after the last interaction.
 */
package com.cydalin.ui.albumplayer.page;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ViewAnimationHelper;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.albumplayer.presenter.MediaPresenter;
import com.cydalin.ui.albumplayer.presenter.VideoPresenter;
import com.cydalin.ui.albumplayer.presenter.VideoPresenter2;
import com.cydalin.ui.albumplayer.view.PlaybackView;
import com.cydalin.ui.albumplayer.view.VideoMediaView;
import com.cydalin.ui.ipc.visitor.VisitorVideoView;

import java.io.FileNotFoundException;
import java.util.Locale;

public class VideoPageFragment extends BaseMediaFragment implements View.OnClickListener, VideoMediaView {
    private Handler handler = new Handler();
    /**
     * True while the user drags the seek bar; the paused and stopped callbacks then leave the big
     * play icon hidden.
     */
    protected boolean userSeeking = false;
    /**
     * In milliseconds, since setDuration divides by 1000 for display.
     */
    private long duration;
    /**
     * Holds the last seek-bar percentage (0–100), not a time, so the bar is only redrawn when the
     * percentage changes.
     */
    private long progress;
    /**
     * The same fallback image is used for placeholder, error and missing URL.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .fallback(R.drawable.video_background_no)
            .error(R.drawable.video_background_no)
            .placeholder(R.drawable.video_background_no)
            .build();
    private PlaybackView controller;// 播放器
    // 控制
    private ViewGroup playLayout;
    private ImageButton playButton;
    private ImageButton snapshotButton;
    private LinearLayout controlLayout;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    protected ImageView playIcon;
    // layout_status
    private View statusLayout;
    private ImageView statusImage;
    private TextView statusText;
    // 播放器
    private View videoView;
    private ImageView loadingIcon;
    private TextView loadingStatusText;
    protected ImageView videoImage;
    /**
     * 视频控制条自动隐藏任务
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (controlLayout.isShown()) {
                controlLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 是否显示加载对话框
     */
    private boolean loading = false;

    @Override
    protected void bindViews(View contentView, MediaData entry) {
        playLayout = (ViewGroup) contentView.findViewById(R.id.layout_video_play);
        playButton = (ImageButton) contentView.findViewById(R.id.btn_play);
        playIcon = (ImageView) contentView.findViewById(R.id.iv_video_starticon);
        snapshotButton = (ImageButton) contentView.findViewById(R.id.btn_snapshot);
        controlLayout = (LinearLayout) contentView.findViewById(R.id.ll_control_video);
        videoImage = (ImageView) contentView.findViewById(R.id.iv_video_img);
        positionText = (TextView) contentView.findViewById(R.id.tvPosition);
        durationText = (TextView) contentView.findViewById(R.id.tvDuration);
        loadingStatusText = (TextView) contentView.findViewById(R.id.tv_loading_status);
        loadingIcon = (ImageView) contentView.findViewById(R.id.iv_ipc_loading);
        seekBar = (SeekBar) contentView.findViewById(R.id.horiSeekBar);
        playIcon.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // 进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                int percentage = seekBar.getProgress();
                // Turns the bar position into a time and passes it to the controller; e.g.
                // duration 120000 ms at 25% gives 30000.
                controller.setDuration(duration * percentage / 100);
                controller.start();
                scheduleHideControls();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
                // Playback pauses and auto-hide stops while dragging, and both resume when the
                // drag ends.
                controller.pause();
                cancelHideControls();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // 根据类型不同处理
        if (entry.getType() == 3) {
            // Type 3 uses a player built for the entry's IPC device; MDB devices play with PTS
            // sync.
            final BaseIPC ipc = controller.getIpc();
            final PlayerListener player = IpcManager.createPlayerFor(ipc, getActivity());
            videoView = (View) player;
            if (ipc instanceof MdbDevice) {
                player.setSyncMode(IMediaPlayer.SyncMode.Pts);
            }
            seekBar.setClickable(false);
            // Consuming every touch stops the user from seeking this type; taps on the player
            // toggle the controls instead.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; // 屏蔽seekbar的自带事件
                }
            });

            player.setOnViewClickListener(new IMediaPlayer.ViewClickListener() {
                @Override
                public void onClick(View view) {
                    toggleControls();
                    scheduleHideControls();
                }

                @Override
                public void onDoubleClick(View view) {
                }
            });

        } else {
            // All other types use a visitor video view.
            videoView = new VisitorVideoView(getActivity());

        }

        // Hidden until the presenter shows it; index 0 places it beneath the other children of
        // playLayout.
        videoView.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        playLayout.addView(videoView, 0, lp);

        statusLayout = contentView.findViewById(R.id.layout_status);
        statusImage = (ImageView) contentView.findViewById(R.id.imv_status);
        statusText = (TextView) contentView.findViewById(R.id.tv_status);
        statusLayout.setOnClickListener(this);

        controller.setPlayerView(videoView);
    }

    @Override
    public void onClick(View v) {
        // The play button, the big play icon and the status overlay all toggle playback; tapping
        // the play area toggles the controls.
        switch (v.getId()) {
            case R.id.btn_play:
            case R.id.iv_video_starticon:
            case R.id.layout_status:
                togglePlayback();
                break;

            case R.id.layout_video_play:
                toggleControls();
                break;

            default:
                break;
        }

        // Every click restarts the three-second hide timer.
        scheduleHideControls();
    }

    private void togglePlayback() {
        if (controller.isPlaying()) {
            controller.pause();

        } else {
            controller.start();
        }
    }

    /**
     * 安排控制条自动隐藏
     */
    private void scheduleHideControls() {
        // Removing first keeps a single pending task, so the timer restarts rather than stacking.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000L);
    }

    /**
     * 取消隐藏控制条定时器
     */
    private void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * 切换控制窗口显示状态
     */
    private void toggleControls() {
        if (controlLayout.isShown()) {
            controlLayout.setVisibility(View.GONE);

        } else {
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getTimeText(long time) {
        return getString(R.string.album_video_time, formatTime(time));
    }

    @Override
    protected MediaPresenter createPresenter(MediaData entry) {

        if (entry.getType() == 3) {
            controller = new VideoPresenter(this, entry);
        } else {
            controller = new VideoPresenter2(this, entry);
        }

        return (MediaPresenter) controller;
    }

    @Override
    public void showCloudStoreDialog() {
        // Playing state: big icon and cover image hidden, small button shows pause, loading and
        // status cleared.
        playIcon.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.video_status_smallpause);

        if (videoImage.isShown()) {
            videoImage.setVisibility(View.GONE);
        }

        hideLoading();
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void isLandscape() {
        // Paused state: small button shows play and the big icon returns unless a drag is in
        // progress.
        if (!userSeeking) {
            playIcon.setVisibility(View.VISIBLE);
        }

        playButton.setImageResource(R.drawable.video_status_smallplay);

        hideLoading();
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void getVideoHeight() {
        // Buffering state: spinner on, cover image shown, big icon and status hidden.
        showLoading();
        playIcon.setVisibility(View.GONE);

        if (!videoImage.isShown()) {
            videoImage.setVisibility(View.VISIBLE);
        }
        statusLayout.setVisibility(View.GONE);

    }

    @Override
    public void hideControls() {
        if (!userSeeking) {
            playIcon.setVisibility(View.VISIBLE);
        }
        playButton.setImageResource(R.drawable.video_status_smallplay);
        if (!videoImage.isShown()) {
            videoImage.setVisibility(View.VISIBLE);
        }
        // Stopped state: cover image back and progress reset to 0 of the known duration.
        updateProgress(0, duration);
        hideLoading();
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void setSpeed(int statusCode) {
        // The player is swapped for the cover and status overlay; code 3 shows the expired image,
        // 1 uploading and 2 network failure, each of these two with a tip, and any other code a
        // generic failure.
        videoView.setVisibility(View.GONE);
        videoImage.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        if (statusCode == 3) {
            statusImage.setImageResource(R.drawable.video_status_expired);
            statusText.setText(R.string.visitor_out_od_date);

        } else if (statusCode == 1) {
            statusImage.setImageResource(R.drawable.video_status_upload);
            statusText.setText(R.string.album_pic_show_uploading);
            showUploadingTip();

        } else if (statusCode == 2){
            statusImage.setImageResource(R.drawable.video_status_failure);
            statusText.setText(R.string.album_pic_show_fail_network);
            showLoadFailTip();

        } else {
            statusImage.setImageResource(R.drawable.video_status_failure);
            statusText.setText(R.string.album_pic_show_fail);
        }

        hideLoading();
    }

    @Override
    public View getVideoView() {
        return videoView;
    }

    @Override
    public void loadImage(String url, ResultCallback<Bitmap> callback) {
        // Both loaders draw into the same cover image and report through BitmapLoadCallback.
        ImageLoader.showBitmapWithListener(this, url, videoImage, imageOptions, new BitmapLoadCallback(callback));
    }

    @Override
    public void loadThumbnail(String coverUrl,ResultCallback<Bitmap> callback) {
        ImageLoader.showBitmapWithListener(this, coverUrl, videoImage, imageOptions, new BitmapLoadCallback(callback));
    }

    @Override
    public void updateProgress(long progress, long total) {
        // e.g. 45000 of 180000 ms gives 25; a zero or negative total gives 0 instead of dividing
        // by zero.
        int percentage = total > 0 ? (int) (progress * 100 / total) : 0;
        if (this.progress != percentage) {
            this.progress = percentage;
            seekBar.setProgress(percentage);
        }

        // Shown in whole seconds, e.g. 45000 ms becomes "00:45".
        positionText.setText(formatFileSize(progress / 1000));
    }
    /**
     * Formats seconds as mm:ss with minutes uncapped, e.g. 125 gives "02:05" and 3700 "61:40";
     * zero or negative gives "00:00".
     */
    private String formatFileSize(long time) {
        if (time > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
        }

        return "00:00";
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
        durationText.setText(formatFileSize(duration / 1000));
    }

    /**
     * 隐藏加载窗口
     */
    private void hideLoading() {
        // Also resets loading so the next showLoading runs again.
        ViewAnimationHelper.stopAnimation(loadingIcon);
        loadingIcon.setVisibility(View.GONE);
        loadingStatusText.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * 显示加载窗口
     */
    private void showLoading() {
        if (loading) {
            return;
        }

        loadingIcon.setVisibility(View.VISIBLE);
        ViewAnimationHelper.startAnimation(loadingIcon, R.anim.anim_loading);
        loading = true;
        loadingStatusText.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_media;
    }

    /**
     * Maps loader results onto ResultCallback codes: 200 with the bitmap on success, 1009 for a
     * FileNotFoundException, -1 for any other error; a null callback drops the result.
     */
    private static class BitmapLoadCallback implements ImageLoadCallback<Bitmap> {
        private ResultCallback<Bitmap> callback;

        public BitmapLoadCallback(ResultCallback<Bitmap> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(Object o, Throwable throwable, String s) {
            if (callback != null) {
                if (throwable != null && throwable instanceof FileNotFoundException) {
                    callback.onResultCallback(1009, null);

                } else {
                    callback.onResultCallback(-1, null);
                }
            }
        }

        @Override
        public void onResult(Object o, Bitmap bitmap) {
            if (callback != null) {
                callback.onResultCallback(200, bitmap);
            }
        }
    }
}
