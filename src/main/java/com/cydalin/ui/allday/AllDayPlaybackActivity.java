/*
 * Plays back a device's cloud visitor records for one day, pairing a day timeline (AllDayView), a
 * horizontal record strip and a VideoView. initData resolves the device from the "deviceId" extra
 * and the start date from "start_time", onCreate asks the presenter to load that day, and the
 * presenter reports back through showRecords, updateStatus, showCountdown and the player hooks.
 * The strip's scroll position and the playback position are tied together: a drag pauses playback
 * and the record under the screen centre is selected with a seek percent, while during playback
 * the strip is moved by one item width over the clip's duration. A single Handler drives the panel
 * auto-hide, the retry countdown and both scroll schedules, and all of its messages are cleared in
 * onDestroy.
 */
package com.cydalin.ui.allday;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydalin.base.MvpContract;
import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.common.view.ViewAnimationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.BasePresenterActivity;
import com.cydalin.ui.allday.view.AllDayView;
import com.cydalin.ui.support.ScreenUtils;
import com.cydalin.ui.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class AllDayPlaybackActivity extends BasePresenterActivity implements View.OnClickListener, AllDayContract.AllDayPlaybackView {
    private ImageButton returnButton;
    private AllDayView allDayView;
    private RecyclerView recordList;
    private LinearLayoutManager layoutManager;
    private View daySelectLayout;
    private View listLayout;
    private ImageView pictureView;
    private TextView statusText;
    private LinearLayout loadingLayout;
    private ImageView loadingIcon;
    private VideoView videoView;
    private TextView dayText;
    private ImageButton playButton;
    private ImageButton preDayButton;
    private ImageButton nextDayButton;
    private TextView timingText;
    /**
     * Handler whose callback holds only a weak reference to this activity; it carries the
     * auto-hide, retry countdown and both auto-scroll messages.
     */
    private Handler handler;
    /**
     * Current day as produced by DateUtils.formatDate; it is parsed back when stepping days and
     * passed to every loadDay call.
     */
    private String dateText;
    /**
     * Starts true so the record strip stays hidden until showRecords reports a non-empty list;
     * updateEmptyState keeps it current afterwards.
     */
    private boolean dataEmpty = true;
    /**
     * Lets onCreate issue the first loadDay at most once.
     */
    private boolean loadPending = true;
    /**
     * Whether the timeline, record strip and day selector are shown; taps on the picture or the
     * video flip it.
     */
    private boolean panelVisible = true;
    private String deviceId;
    private DeviceBase device;
    /**
     * Guards the loading overlay so its animation is started once and stopped once; showPanel also
     * reads it before revealing the play button.
     */
    private boolean loadingShown = false;
    /**
     * Replaced by a new adapter on each successful showRecords; the scroll and selection helpers
     * read record ids and positions from it.
     */
    private PlaybackRecordAdapter adapter;
    /**
     * The most recent load-failure dialog; the retry countdown rewrites its message and dismisses
     * it when the count runs out.
     */
    private CustomDialog retryDialog;

    @Override
    protected Presenter initPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_allday_playback;
    }

    protected AllDayPlaybackPresenter newPresenter() {
        return new AllDayPlaybackPresenter(this, new AllDayModel(), deviceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the start day only when a presenter exists and the device was found; clearing
        // loadPending first keeps this to a single request.
        if (null != presenter && loadPending && null != device) {
            loadPending = false;
            ((AllDayContract.AllDayPresenter)presenter).loadDay(dateText, false);
        }
    }

    @Override
    protected void onPause() {
        if (null != presenter) {
            ((AllDayContract.AllDayPresenter)presenter).pausePlayback();
            // Brings the picture view back while playback is paused; startPlayback hides it again
            // when the video runs.
            pictureView.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override
    public void initData() {
        handler = new Handler(new PlaybackHandlerCallback(this));
        deviceId = getIntent().getStringExtra("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        // Without a known device the activity closes before any view is looked up, so the view
        // fields stay null; the null checks in onDestroy cover this path.
        if (null == device) {
            ToastUtils.showShort(this, R.string.global_invalid_device);
            finish();
            return;
        }
        // The "start_time" extra is in milliseconds; when it is absent the current time is used,
        // so the screen opens on today.
        long dateMillis = getIntent().getLongExtra("start_time", System.currentTimeMillis());
        dateText = DateUtils.formatDate(new Date(dateMillis));
        allDayView = (AllDayView)findViewById(R.id.adv_all_day);
        recordList = (RecyclerView)findViewById(R.id.rcv_cloud_record_list);
        // Horizontal list; the centre-of-screen arithmetic in onRecordListScrolled and
        // scrollToRecord depends on this orientation and on every item being all_day_item_width
        // wide apart from the edge padding.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recordList.setLayoutManager(layoutManager);
        returnButton = (ImageButton)findViewById(R.id.btn_return);
        daySelectLayout = findViewById(R.id.layout_day_select);
        listLayout = findViewById(R.id.layout_list);
        pictureView = (ImageView)findViewById(R.id.imv_picture);
        videoView = (VideoView)findViewById(R.id.video_view);
        dayText = (TextView)findViewById(R.id.tv_day);
        dayText.setText(dateText);
        playButton = (ImageButton)findViewById(R.id.btn_play);
        loadingLayout = (LinearLayout)findViewById(R.id.layout_loading);
        loadingIcon = (ImageView)loadingLayout.findViewById(R.id.imv_loading_icon);
        statusText = (TextView)findViewById(R.id.tv_status);
        preDayButton = (ImageButton)findViewById(R.id.btn_pre_day);
        nextDayButton = (ImageButton)findViewById(R.id.btn_next_day);
        timingText = (TextView)findViewById(R.id.tv_play_timing);

        returnButton.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        allDayView.setOnClickListener(this);
        preDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag cancels the pending auto-hide and pauses playback; the record and seek
                // point are chosen only once the list comes to rest in SCROLL_STATE_IDLE.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    handler.removeMessages(PlaybackHandlerCallback.MSG_HIDE_PANEL);
                    if (null != presenter) {
                        ((AllDayContract.AllDayPresenter)presenter).pausePlayback();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onRecordListScrolled();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Showing the panel at start also arms the five-second auto-hide timer.
        showPanel();
    }

    // Selects the record under the screen centre once the list stops scrolling.
    private void onRecordListScrolled() {
        resetAutoHideTimer();
        // Every item is treated as this wide, apart from the half-screen padding the adapter adds
        // to the first and last items.
        int itemWidth = getResources().getDimensionPixelOffset(R.dimen.all_day_item_width);
        LinearLayoutManager lm = (LinearLayoutManager)recordList.getLayoutManager();
        int dx = -1;
        if (null != lm) {
            int firstVisiblePos = lm.findFirstVisibleItemPosition();
            View item = lm.findViewByPosition(firstVisiblePos);
            if (null != item) {
                // Item 0 carries half a screen of left padding, so its content starts at the
                // centre when its left edge is at 0, and dx is simply how far it has moved left.
                if (firstVisiblePos == 0) {
                    dx = firstVisiblePos * itemWidth - item.getLeft();
                } else {
                    // For later items dx is the distance from the first record's content start to
                    // the screen centre: half the screen, plus the widths of the items before this
                    // one, minus this item's left edge.
                    dx = ScreenUtils.getScreenWidth() / 2 + firstVisiblePos * itemWidth - item.getLeft();
                }
            }
        }
        if (dx != -1) {
            // Whole item widths give the record index and the remainder gives the seek percent;
            // with itemWidth 200 and dx 450, index is 2 and the remainder 50 becomes 25 percent.
            int index = dx / itemWidth;
            Logs.debug("AllDayPlaybackActivity", "on scrolled:" + dx + ",index:" + index
                    + ",offset:" + dx % itemWidth);
            if (null != presenter) {
                // getRecordId returns null when the index falls outside the list, for example when
                // the centre lies in the trailing padding of the last item.
                String id = adapter.getRecordId(index);
                ((AllDayContract.AllDayPresenter)presenter).selectRecordWithSeek(id, dx % itemWidth * 100 / itemWidth);
            }
        }
    }

    @Override
    public void resetView() {
        showMessage(getResources().getString(R.string.global_loading));
        pictureView.setImageResource(R.drawable.video_background_no);
        pictureView.setVisibility(View.VISIBLE);
        hideLoadingOverlay();
        cancelScrollTimers();
    }

    @Override
    public void showRecords(int code, List<CloudVisitorRecord> records) {
        hideLoading();
        if (ResponseCodes.isSuccessCode(code)) {
            // The timeline and the strip are fed the same record list, and a fresh adapter with
            // its own click listener replaces any earlier one.
            allDayView.setDataSources(records);
            adapter = new PlaybackRecordAdapter(this);
            adapter.setRecords(records);
            recordList.setAdapter(adapter);
            adapter.setOnItemClickListener(new PlaybackRecordAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, String id) {
                    if (null != presenter) {
                        // A tap stops the current auto-scroll before the presenter switches
                        // record, so the old clip's schedule does not keep moving the strip.
                        cancelScrollTimers();
                        ((AllDayContract.AllDayPresenter)presenter).selectRecord(id);
                    }
                }
            });
            // The first record is selected automatically; a null or empty list goes to the empty
            // state instead.
            if (null != records && records.size() > 0) {
                if (null != presenter) {
                    ((AllDayContract.AllDayPresenter)presenter).selectRecord(records.get(0).id);
                }
                updateEmptyState(false);
            } else {
                updateEmptyState(true);
            }
        } else {
            // On failure no list is shown; the left button leaves the screen and the right one
            // repeats the load for the same day.
            CustomDialog dialog = new CustomDialog(this);
            dialog.setCancelable(false);
            dialog.setTitle(R.string.all_day_loading_data_title);
            dialog.setButtonTexts(R.string.str_gobal_cancel, R.string.all_day_loading_data_retry);
            dialog.setMessage(R.string.all_day_loading_data_fail);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                    dialog.dismiss();
                    switch (type) {
                        case leftButton:
                            finish();
                            break;
                        case rightButton:
                            if (null != presenter) {
                                ((AllDayContract.AllDayPresenter)presenter).loadDay(dateText, false);
                            }
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Turning data on reveals the strip only while the panel is visible, so a hidden panel stays
     * hidden; the status text is left for updateStatus to clear.
     */
    private void updateEmptyState(boolean empty) {
        dataEmpty = empty;
        if (empty) {
            listLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.all_day_data_empty_tips);
        } else {
            if (panelVisible) {
                listLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void confirmMobileNetwork(final ResultCallback<Boolean> callback) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTexts(R.string.str_gobal_cancel, R.string.all_day_mobile_play_sure);
        dialog.setMessage(R.string.all_day_mobile_play_tips);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                // Only the right button reports consent to the callback, with code 200; any other
                // button closes the activity without calling the callback.
                if (type == CustomDialog.ButtonType.rightButton) {
                    if (null != callback) {
                        callback.onResultCallback(200, true);
                    }
                    dialog.dismiss();
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void updateStatus(int statusCode, String id) {
        // Codes 0 and 1 clear the status text, highlight the record and scroll the strip to it;
        // code 0 additionally hides the play button and shows the loading overlay.
        if (statusCode == 0 || 1 == statusCode) {
            statusText.setVisibility(View.GONE);
            if (statusCode == 0) {
                playButton.setVisibility(View.GONE);
                showLoadingOverlay();
            }
            allDayView.setCurrentSelectId(id);
            scrollToRecord(id);
        } else {
            // Every other code removes the loading overlay.
            hideLoadingOverlay();
            // For codes 2 and 5 the record is highlighted and, when the presenter reports a
            // duration of at least one, the strip auto-scroll starts; only code 2 jumps the strip
            // to the record first.
            if (2 == statusCode || 5 == statusCode) {
                allDayView.setCurrentSelectId(id);
                if (2 == statusCode) {
                    scrollToRecord(id);
                }
                int duration = 0;
                if (null != presenter) {
                    duration = ((AllDayContract.AllDayPresenter)presenter).getDuration();
                }
                if (duration >= 1) {
                    scheduleAutoScroll(duration);
                }
            } else {
                // Any other code stops the strip from moving.
                cancelScrollTimers();
            }
            // These negative codes open the retry dialog: -1 and -2 with the play flag set, -3 to
            // -5 without it, which selects the message text; codes not listed show no dialog.
            if (-5 == statusCode || -3 == statusCode || -4 == statusCode) {
                showLoadFailedDialog(id, false);
            } else if (-1 == statusCode || -2 == statusCode) {
                showLoadFailedDialog(id, true);
            }
        }
    }

    private void showLoadFailedDialog(final String recordId, boolean play) {
        // Each call builds a new dialog and stores it in retryDialog, which the countdown then
        // updates and closes.
        retryDialog = new CustomDialog(this);
        retryDialog.setCancelable(false);
        retryDialog.setTitle(R.string.all_day_loading_data_title);
        retryDialog.setButtonTexts(getResources().getString(R.string.cancel),
                getResources().getString(R.string.all_day_loading_data_retry));
        retryDialog.setCanceledOnTouchOutside(false);
        retryDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                dialog.dismiss();
                // Either button stops the countdown so it can no longer rewrite the message or
                // call playNext afterwards.
                handler.removeMessages(PlaybackHandlerCallback.MSG_RETRY);
                switch (type) {
                    case leftButton:
                        if (null != presenter) {
                            ((AllDayContract.AllDayPresenter)presenter).pausePlayback();
                        }
                        break;
                    case rightButton:
                        if (null != presenter) {
                            ((AllDayContract.AllDayPresenter)presenter).selectRecord(recordId);
                        }
                        break;
                }
            }
        });
        // Countdown start in seconds: the message shows 5 now and the handler lowers it once a
        // second, so playNext runs about five seconds later if no button is pressed.
        int retryCount = 5;
        updateRetryCountdown(retryCount, play);
        retryDialog.show();
        handler.removeMessages(PlaybackHandlerCallback.MSG_RETRY);
        // arg1 carries the count and arg2 the play flag as 1 or 0, which each MSG_RETRY step
        // passes on unchanged.
        handler.sendMessageDelayed(Message.obtain(handler, PlaybackHandlerCallback.MSG_RETRY, retryCount,
                play? 1 : 0), 1000);
    }

    private void updateRetryCountdown(int count, boolean play) {
        if (null != retryDialog) {
            // The chosen string resource is used as a format with the remaining seconds as its
            // argument.
            String text = getResources().getString(play? R.string.all_day_play_no_found_err_tips :
                    R.string.all_day_play_err_tips);
            retryDialog.setMessage(String.format(Locale.getDefault(), text, count));
        }
    }

    /**
     * Reached when the countdown hits zero: the presenter moves on to the next record and the
     * dialog is closed.
     */
    private void cancelRetryDialog() {
        if (null != presenter) {
            ((AllDayContract.AllDayPresenter)presenter).playNext();
        }
        if (null != retryDialog) {
            retryDialog.dismiss();
        }
    }

    @Override
    public void showCover(Bitmap coverBitmap, String id) {
        pictureView.setVisibility(View.VISIBLE);
        pictureView.setImageBitmap(coverBitmap);
    }

    @Override
    public void showPlaybackEnd() {
        hideLoadingOverlay();
        playButton.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.all_day_play_complete);
        timingText.setText(R.string.all_day_time_default);
    }

    @Override
    public void showCountdown(int countdown, int duration, String id) {
        // Both values are treated as seconds; countdown 75 and duration 130 display as
        // 01:15/02:10.
        int minute = countdown / 60;
        int seconds =  countdown % 60;
        int mins = duration / 60;
        int secs =  duration % 60;
        timingText.setText(String.format(Locale.getDefault(), "%02d:%02d/%02d:%02d",
                minute, seconds, mins, secs));
    }

    private void scrollToRecord(String id) {
        int pos = adapter.indexOf(id);
        // Pixel offset inside the item that matches the presenter's seek percent; with itemWidth
        // 200 and 25 percent it is 50.
        int seekOffset = getResources().getDimensionPixelOffset(R.dimen.all_day_item_width)
                * ((AllDayContract.AllDayPresenter)presenter).getSeekPercent() / 100;
        // An id not found in the adapter leaves the strip where it is.
        if (pos >= 0) {
            int offset = 0;
            // Item 0's half-screen padding already puts its content start at the centre, so only
            // the seek offset is subtracted; other items get half the screen minus the seek
            // offset, for example 540 - 50 = 490 on a 1080 px screen.
            if (pos == 0) {
                offset = -seekOffset;
            } else {
                offset = ScreenUtils.getScreenWidth() / 2 - seekOffset;
            }
            layoutManager.scrollToPositionWithOffset(pos, offset);
        }
    }

    // Scrolls the list by one item width over the playing clip's duration, either in
    // steps every 50 ms or, for long clips, one pixel at a time.
    private void scheduleAutoScroll(int duration) {
        int itemWidth = getResources().getDimensionPixelOffset(R.dimen.all_day_item_width);
        int dx = 0;
        int interval = 50;
        int durationMills = duration * 1000;
        // Whole pixels per 50 ms step; it is at least 1 only when the duration in seconds is at
        // most itemWidth / 20, otherwise the per-pixel schedule below is used.
        dx = itemWidth * interval / durationMills;
        if (dx > 0) {
            // Four fewer steps than fit in the clip, with the pixels lost to rounding handed out
            // one per step; with itemWidth 300 and 10 s, dx is 1, count 196 and left 104, so 196
            // steps move 300 px in about 9.8 s.
            int count = durationMills / interval - 4;
            int left = itemWidth - dx * count;
            Logs.debug("AllDayPlaybackActivity", "normal itemWidth:" + itemWidth + ",dx:" + dx + ",left:" + left + ",times:" + count);
            handler.removeMessages(PlaybackHandlerCallback.MSG_NORMAL_SCHEDULE);
            handler.sendMessageDelayed(Message.obtain(handler, PlaybackHandlerCallback.MSG_NORMAL_SCHEDULE, dx, left, count)
                    , 50);
        } else {
            // One second is held back; freq is whole milliseconds per pixel and acc the
            // milliseconds lost to rounding, later added one per pixel as extra delay; with
            // itemWidth 280 and 30 s, 29000 / 280 gives freq 103 and acc 160.
            int totalDuration = duration - 1;
            int freq = totalDuration * 1000 / itemWidth;
            interval = 1;
            int acc = totalDuration * 1000 - itemWidth * freq;
            Logs.debug("AllDayPlaybackActivity", "long itemWidth:" + itemWidth + ",freq:" + freq + ",left:" + acc);
            handler.removeMessages(PlaybackHandlerCallback.MSG_LONG_SCHEDULE);
            // arg1 is freq, arg2 acc and obj the pixel count; the first pixel moves after freq
            // milliseconds.
            handler.sendMessageDelayed(Message.obtain(handler, PlaybackHandlerCallback.MSG_LONG_SCHEDULE, freq, acc,
                    itemWidth), freq * interval);
        }
    }

    private void cancelScrollTimers() {
        // Because each step posts the next one, removing the queued message ends the whole
        // schedule.
        handler.removeMessages(PlaybackHandlerCallback.MSG_NORMAL_SCHEDULE);
        handler.removeMessages(PlaybackHandlerCallback.MSG_LONG_SCHEDULE);
    }

    private void scrollListBy(int distance) {
        recordList.scrollBy(distance, 0);
    }

    @Override
    public void setPlayerListeners(MediaPlayer.OnCompletionListener completionListener,
                                   MediaPlayer.OnPreparedListener preparedListener,
                                   MediaPlayer.OnErrorListener errorListener) {
        // The presenter supplies these listeners, so completion, prepare and error events from the
        // VideoView go straight to it.
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
    }

    @Override
    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    @Override
    public void startPlayback() {
        // Hides the picture view shown while paused or loading, then starts the player.
        pictureView.setVisibility(View.GONE);
        videoView.start();
    }

    @Override
    public int getVideoDuration() {
        return videoView.getDuration();
    }

    @Override
    public void pauseVideo() {
        videoView.pause();
    }

    @Override
    public void showPlaying() {
        // Resumes the VideoView without touching the picture view, unlike startPlayback.
        videoView.start();
    }

    @Override
    public void showStopped() {
        videoView.stopPlayback();
    }

    @Override
    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    @Override
    protected void onDestroy() {
        if (null != allDayView) {
            allDayView.release();
        }
        if (null != handler) {
            // Clearing every queued message keeps the auto-hide, retry countdown and scroll
            // schedules from reaching views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_play:
                if (null != presenter) {
                    // The play button pauses while the presenter reports playing and otherwise
                    // asks it to toggle playback.
                    if (((AllDayContract.AllDayPresenter)presenter).isPlaying()) {
                        ((AllDayContract.AllDayPresenter)presenter).pausePlayback();
                    } else {
                        ((AllDayContract.AllDayPresenter)presenter).togglePlayback();
                    }
                }
                break;
            case R.id.btn_next_day:
                resetAutoHideTimer();
                moveToNextDay();
                break;
            case R.id.btn_pre_day:
                resetAutoHideTimer();
                moveToPreviousDay();
                break;
            // Touching the timeline only postpones the auto-hide.
            case R.id.adv_all_day:
                resetAutoHideTimer();
                break;
            // Taps on the picture or the video show or hide the control panel.
            case R.id.imv_picture:
            case R.id.video_view:
                toggleFullscreen();
                break;
        }
    }

    @Override
    public void showPaused() {
        // Shows the button with the play icon; updateControls switches it to the pause icon
        // without changing its visibility.
        playButton.setImageResource(R.drawable.btn_ipc_full_play);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateControls() {
        playButton.setImageResource(R.drawable.btn_ipc_full_pause);
    }

    private void moveToPreviousDay() {
        Date currDate = DateUtils.parseDate(dateText);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);
        // Calendar.add rolls over month and year, so stepping back from the first of a month lands
        // on the last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        setDate(calendar.getTime());
    }

    private void moveToNextDay() {
        // Forward stepping stops at today, as judged by DateUtils.isCurrentDatePrefix, and shows a
        // toast instead.
        boolean reached = DateUtils.isCurrentDatePrefix(dateText);
        if (!reached) {
            Date currDate = DateUtils.parseDate(dateText);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currDate);
            calendar.add(Calendar.DATE, 1);
            setDate(calendar.getTime());
        } else {
            ToastUtils.showShort(this, R.string.all_day_end_day_tips);
        }
    }

    private void setDate(Date date) {
        // Updates the label and reloads with true as the second loadDay argument, whereas the
        // start-up load and the failure retry pass false.
        dateText = DateUtils.formatDate(date);
        dayText.setText(dateText);
        if (null != presenter) {
            ((AllDayContract.AllDayPresenter)presenter).loadDay(dateText, true);
        }
    }

    private void toggleFullscreen() {
        if (panelVisible) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    private void showPanel() {
        panelVisible = true;
        allDayView.setVisibility(View.VISIBLE);
        // The strip stays hidden while there are no records.
        listLayout.setVisibility(dataEmpty? View.GONE : View.VISIBLE);
        daySelectLayout.setVisibility(View.VISIBLE);
        // The play button is revealed only while playing, with no loading overlay and with records
        // present; every show restarts the five-second hide timer.
        if ((null != presenter && ((AllDayContract.AllDayPresenter)presenter).isPlaying())
                && !loadingShown && !dataEmpty) {
            playButton.setVisibility(View.VISIBLE);
        }
        resetAutoHideTimer();
    }

    private void hidePlayButtonIfPlaying() {
        if (null != presenter && ((AllDayContract.AllDayPresenter)presenter).isPlaying()) {
            playButton.setVisibility(View.GONE);
        }
    }

    private void hidePanel() {
        // The hide timer is not re-armed here; a pending MSG_HIDE_PANEL may still fire and hide
        // the play button later.
        panelVisible = false;
        allDayView.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        daySelectLayout.setVisibility(View.GONE);
        if (null != presenter && ((AllDayContract.AllDayPresenter)presenter).isPlaying()) {
            playButton.setVisibility(View.GONE);
        }
    }

    private void resetAutoHideTimer() {
        // Removing first means repeated interactions push the deadline back instead of queuing
        // several messages; after five quiet seconds the handler only hides the play button, and
        // only while playing.
        handler.removeMessages(PlaybackHandlerCallback.MSG_HIDE_PANEL);
        handler.sendEmptyMessageDelayed(PlaybackHandlerCallback.MSG_HIDE_PANEL, 5 * 1000);
    }

    private void showLoadingOverlay() {
        if (!loadingShown) {
            loadingShown = true;
            loadingLayout.setVisibility(View.VISIBLE);
            ViewAnimationHelper.startAnimation(loadingIcon, R.anim.anim_loading);
        }
    }

    private void hideLoadingOverlay() {
        if (loadingShown) {
            loadingShown = false;
            loadingIcon.clearAnimation();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs all of the activity's timed messages; the weak reference means a message that arrives
     * after the activity has been collected is simply dropped.
     */
    private static class PlaybackHandlerCallback implements Handler.Callback {
        private static final int MSG_HIDE_PANEL = 0x1;
        private static final int MSG_RETRY = 0x2;
        private static final int MSG_NORMAL_SCHEDULE = 0x3;
        private static final int MSG_LONG_SCHEDULE = 0x4;
        private WeakReference<AllDayPlaybackActivity> activityRef;

        public PlaybackHandlerCallback(AllDayPlaybackActivity activity) {
            activityRef = new WeakReference<AllDayPlaybackActivity>(activity);
        }

        @Override
        public boolean handleMessage(Message message) {
            AllDayPlaybackActivity activity = activityRef.get();
            if (null != activity) {
                switch (message.what) {
                    case MSG_HIDE_PANEL:
                        activity.hidePlayButtonIfPlaying();
                        break;
                    case MSG_NORMAL_SCHEDULE:
                        // arg1: step in pixels, arg2: pixels still to spread one per step, obj: steps left
                        int interval = 50;
                        int dx = message.arg1;
                        // obj holds a boxed Integer set through Message.obtain; the cast unboxes
                        // it.
                        int left = (int) message.obj;
                        int accRemainder = message.arg2;
                        // Spending the remainder one pixel per step keeps the total at dx * count
                        // + remainder; in the 300 px example the first 104 steps move 2 px and the
                        // last 92 move 1 px.
                        if (accRemainder > 0) {
                            accRemainder--;
                            activity.scrollListBy(dx + 1);
                        } else {
                            activity.scrollListBy(dx);
                        }
                        left--;
                        // The chain ends by not posting again once the step count reaches zero.
                        if (left > 0) {
                            activity.handler.sendMessageDelayed(Message.obtain(activity.handler, MSG_NORMAL_SCHEDULE,
                                    message.arg1, accRemainder, left), interval);
                        }
                        break;
                    case MSG_LONG_SCHEDULE:
                        // arg1: delay per pixel, arg2: extra milliseconds still to spread, obj: pixels left
                        int accumulation = message.arg1;
                        int remainder = message.arg2;
                        int itemWidth = (int)message.obj;
                        activity.scrollListBy(1);
                        // Each message moves one pixel and posts itself with one fewer pixel left,
                        // so itemWidth messages move the strip itemWidth pixels.
                        int i = itemWidth - 1;
                        if (i > 0) {
                            // While extra milliseconds remain the next delay is one longer; in the
                            // 280 px example the next 160 delays are 104 ms and the rest 103 ms.
                            if (remainder > 0) {
                                remainder--;
                                activity.handler.sendMessageDelayed(Message.obtain(activity.handler, MSG_LONG_SCHEDULE,
                                        accumulation, remainder, i), accumulation + 1);
                            } else {
                                activity.handler.sendMessageDelayed(Message.obtain(activity.handler, MSG_LONG_SCHEDULE,
                                        accumulation, remainder, i), accumulation);
                            }
                        }
                        break;
                    case MSG_RETRY:
                        // arg1 holds the seconds currently shown; reaching zero ends the countdown
                        // instead of posting again.
                        int retryCount = message.arg1;
                        retryCount--;
                        if (retryCount <= 0) {
                            activity.cancelRetryDialog();
                        } else {
                            if (null != activity.retryDialog) {
                                activity.updateRetryCountdown(retryCount, message.arg2 == 1? true : false);
                            }
                            activity.handler.sendMessageDelayed(Message.obtain(activity.handler
                                    , MSG_RETRY, retryCount, message.arg2), 1000);
                        }
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // because the Handler is not subclassed.
            return false;
        }
    }
}
