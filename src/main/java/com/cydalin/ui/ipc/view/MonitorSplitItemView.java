/*
 * One tile of a split monitor grid. It inflates a layout with cover, status, recording, loading,
 * tips, name and info views, and holds a media player view that IpcManager creates for a bound
 * camera. bindDevice builds a MonitorSplitItemViewController, which drives the tile through the
 * MonitorItemView methods. Those methods switch between the empty, waiting, no-access, offline,
 * off, detached, power-saving, idle, loading, playing and paused looks. setStyle rescales and
 * shifts the overlay views for style codes 0, 1 and 2. Whether the play button shows depends on
 * controller state and on the hasPlayButton and canShowPlayButton flags that the owning
 * MonitorSplitView sets.
 */
package com.cydalin.ui.ipc.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.Md5Util;
import com.cydalin.common.view.ViewAnimationHelper;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.DoorbellDevice;
import com.cydalin.ui.ipc.monitor2.MonitorSplitItemViewController;

import java.util.Locale;

public class MonitorSplitItemView extends FrameLayout implements MonitorItemView {

    /**
     * The player view is added at child index 0, beneath the inflated overlays; bindDevice
     * replaces it on each bind.
     */
    private PlayerListener monitorView;
    private MonitorSplitItemViewController monitorController;
    private ImageView coverImage;
    private ImageView coverShade;

    private ImageView statusLogo;
    private LinearLayout statusLayout;
    private TextView statusText;
    private TextView subStatusText;

    private LinearLayout recordLayout;
    private ImageView recordIcon;
    private TextView recordTimeText;

    private LinearLayout loadingLayout;
    private ImageView loadingIcon;
    private TextView tipsText;
    private TextView emptyText;
    private TextView infoText;

    private TextView nameView;

    private ImageButton playButton;
    /**
     * hasPlayButton is required by every isPlayButtonAllowed check. canShowPlayButton is an extra
     * condition only while playing, in showPlayUI and setCanShowPlayButton.
     */
    private boolean hasPlayButton = true;
    private boolean canShowPlayButton = false;

    /**
     * Cached by setSleepLeftTime so that setSleepStyle can redraw the power-saving text when the
     * style changes.
     */
    private boolean sleeping;
    private long sleepLeftTime;
    /**
     * Starts at -1, so the first setStyle call with any other value runs every style setter.
     */
    private int style = -1;

    /**
     * True from showLoading until hideLoading; setLoadingViewStyle reads it to restart the spinner
     * at the new scale.
     */
    private boolean loading = false;
    /**
     * Written by setActive and returned by isOnline; isActive does not read it.
     */
    private boolean active = false;
    /**
     * isActive compares this tile's tag with the split view's focused index.
     */
    private MonitorSplitView splitView;

    public MonitorSplitItemView(Context context, MonitorSplitView splitView) {
        super(context);
        initViews(context, null);
        this.splitView = splitView;
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_monitor_split_item_view, this, true);
        coverImage = (ImageView) findViewById(R.id.imv_cover);
        coverShade = (ImageView) findViewById(R.id.imv_cover_shade);
        coverImage.setClickable(true);
        nameView = (TextView) findViewById(R.id.tv_monitor_name);
        statusLayout = (LinearLayout) findViewById(R.id.layout_status);
        statusLogo = (ImageView) statusLayout.findViewById(R.id.imv_logo);
        statusText = (TextView) statusLayout.findViewById(R.id.tv_status);
        subStatusText = (TextView) statusLayout.findViewById(R.id.tv_sub_status);
        recordLayout = (LinearLayout) findViewById(R.id.layout_record);
        recordIcon = (ImageView) recordLayout.findViewById(R.id.imv_record_icon);
        recordTimeText = (TextView) recordLayout.findViewById(R.id.tv_record_time);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        loadingIcon = (ImageView) loadingLayout.findViewById(R.id.imv_loading_icon);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        emptyText = (TextView) findViewById(R.id.tv_ipc_empty);
        infoText = (TextView) findViewById(R.id.tv_ipc_info);
        playButton = (ImageButton) findViewById(R.id.btn_ipc_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bound device the button does nothing. Otherwise it toggles between
                // pausePlay and startPlay, based on whether the camera is playing now.
                if (monitorController != null){
                    if(monitorController.getIpc().isPlaying()){
                        monitorController.pausePlay();
                    }else {
                        monitorController.startPlay();
                    }
                }
            }
        });

        // The tile starts in the empty look: name hidden, placeholder cover, the none status text
        // and no play button.
        startPlayback();

        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void bindDevice(BaseIPC ipc) {
        if (ipc == null) {
            return;
        }
        // The previous player view is removed, so the tile holds at most one player.
        if (monitorView != null) {
            removeView((View) monitorView);
        }
        monitorView = IpcManager.createMediaPlayer(ipc, getContext().getApplicationContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the player beneath every overlay, so status, loading and button views
        // draw on top of the video.
        addView((View) monitorView, 0, lp);
        monitorController = new MonitorSplitItemViewController(getContext(), ipc, monitorView, this);
        // The new player starts hidden; showPlayUI makes it visible again through showAlert.
        this.onStop();
    }

    @Override
    public void resetView() {
        // Only the player view is detached; monitorView and monitorController keep their
        // references.
        if (monitorView != null) {
            removeView((View) monitorView);
        }
    }

    @Override
    public void setStyle(int style) {
        // A repeated call with the current style does nothing.
        if (this.style != style) {
            Logs.debug("WsIPCV$MonitorSplitItemView", "#style# set style=" + style);
            this.style = style;
            setNameViewStyle(style);
            setStatusViewStyle(style);
            setLoadingViewStyle(style);
            setRecordViewStyle(style);
            setTipsViewStyle(style);
            setPlayButtonStyle(style);
            setSleepStyle(style);
        }
    }

    public int getStyle() {
        return style;
    }

    private void setSleepStyle(int style) {
        // Acts only while the controller reports power saving. Style 0 shows the short text
        // without a countdown; other styles redraw from the cached sleeping flag and time.
        if (monitorController != null && monitorController.isPowerSaving()) {
            if (style == 0) {
                statusText.setText(R.string.ipc_power_saving_simple_txt);
                subStatusText.setVisibility(GONE);
            } else {
                setSleepLeftTime(sleeping, sleepLeftTime);
            }
        }
    }

    private void setPlayButtonStyle(int style) {
        // Style 0 shrinks the button to 80%; every other style keeps full size.
        float ratio = style == 0 ? 0.8F : 1.0F;
        playButton.setScaleX(ratio);
        playButton.setScaleY(ratio);
    }

    private void setTipsViewStyle(int style) {
        float avgTransY = 0F;
        switch (style) {
            case 0:
                tipsText.setTextSize(8);
                tipsText.setText(R.string.network_is_mobile_warn_hint_n);
                break;
            case 2:
                tipsText.setTextSize(16);
                // Style 2 lifts the tips by two translation units and uses the longer hint. Style
                // 0 uses the short hint at 8 sp, and all remaining styles use it at 12 sp.
                avgTransY = -1 * 2 * getResources().getDimension(R.dimen.ipc_tips_translation_unit);
                tipsText.setText(R.string.network_is_mobile_warn_hint);
                break;
            case 1:
                // fall down..
            default:
                tipsText.setTextSize(12);
                tipsText.setText(R.string.network_is_mobile_warn_hint_n);
                break;
        }
        tipsText.setTranslationY(avgTransY);
    }

    private void setRecordViewStyle(int style) {
        float avgTransY = 0F;
        float ratioValue = 1F;
        switch (style) {
            case 0:
                // Style 0 lifts the record indicator by one unit and shrinks it to 60%; style 2
                // enlarges it to 120% in place.
                avgTransY = -getResources().getDimension(R.dimen.ipc_record_translation_unit);
                ratioValue = 0.6F;
                break;
            case 2:
                avgTransY = 0;
                ratioValue = 1.2F;
                break;
            case 1:
                // fall down..
            default:
                avgTransY = 0;
                ratioValue = 1F;
                break;
        }

        recordLayout.setTranslationY(avgTransY);
        recordLayout.setScaleX(ratioValue);
        recordLayout.setScaleY(ratioValue);
    }

    private void setNameViewStyle(int style) {
        float ratioValue = 1F;
        float avgTransX = 0F;
        float avgTransY = 0F;
        int maxEms = 8;
        switch (style) {
            case 0:
                // Example: with a unit of 10 px, style 0 moves the name by -10 px in x and -5 px
                // in y, scales it to 80% and caps it at 5 ems. Style 2 moves it +40 px in x only
                // and keeps 8 ems.
                avgTransX = -getResources().getDimension(R.dimen.ipc_name_translation_unit);
                avgTransY = (float) (avgTransX * 0.5);
                ratioValue = 0.8F;
                maxEms = 5;
                break;
            case 2:
                avgTransX = 4 * getResources().getDimension(R.dimen.ipc_name_translation_unit);
                break;
            case 1:
                // fall down..
            default:
                break;
        }
        nameView.setTranslationX(avgTransX);
        nameView.setTranslationY(avgTransY);
        nameView.setScaleX(ratioValue);
        nameView.setScaleY(ratioValue);
        nameView.setMaxEms(maxEms);

        // The info text takes the name's scale but not its translation.
        infoText.setScaleX(ratioValue);
        infoText.setScaleY(ratioValue);
    }

    private void setStatusViewStyle(int style) {
        float ratioValue = 1F;
        switch (style) {
            case 0:
                ratioValue = 0.8F;
                break;
            case 2:
                ratioValue = 1.1F;
                break;
            default:
                break;
        }
        statusLayout.setScaleX(ratioValue);
        statusLayout.setScaleY(ratioValue);
    }

    private void setLoadingViewStyle(int style) {
        // The loading state is read first because hideLoading clears it. Loading is stopped and
        // then shown again, so the animation restarts at the new scale.
        boolean isLoading = loading;
        if (isLoading) {
            hideLoading();
        }
        float ratioValue = 1F;
        // Only style 0 shrinks the loading layout, to 60%.
        if (style == 0) {
            ratioValue = 0.6F;
        }
        loadingLayout.setScaleX(ratioValue);
        loadingLayout.setScaleY(ratioValue);
        if (isLoading) {
            showLoading();
        }
    }

    @Override
    public void setUploadTip(String title) {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# show no access tag:" + getTag());
        // Shows the no-access look: permission logo, no-access text, shaded cover and no play
        // button. It then loads title as the cover image.
        statusLayout.setVisibility(VISIBLE);
        statusLogo.setImageResource(R.drawable.video_status_nopermission);
        statusLogo.setVisibility(VISIBLE);
        statusText.setText(R.string.ipc_no_access_txt);
        coverImage.setVisibility(View.VISIBLE);
        coverShade.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        subStatusText.setVisibility(View.GONE);
        hideLoading();
        setTitle(title);
    }

    @Override
    public void setStatusText(String title) {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# show waiting tag:" + getTag());
        // Shows the waiting look with the loading logo, and then loads title as the cover through
        // setTitle.
        statusLayout.setVisibility(VISIBLE);
        statusLogo.setImageResource(R.drawable.video_status_loading);
        statusLogo.setVisibility(VISIBLE);
        statusText.setText(R.string.ipc_waiting_txt);
        coverImage.setVisibility(View.VISIBLE);
        coverShade.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        subStatusText.setVisibility(View.GONE);
        hideLoading();
        setTitle(title);
    }

    @Override
    public void startPlayback() {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# showEmpty tag:" + getTag());
        // hide name text view for empty
        nameView.setVisibility(View.GONE);

        hideLoading();
        statusLayout.setVisibility(VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageResource(R.drawable.video_background_no);

        statusLogo.setVisibility(View.GONE);
        statusText.setText(R.string.ipc_none_txt);
        subStatusText.setVisibility(View.GONE);
        coverShade.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
    }


    @Override
    public void setTimeText(String title) {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# show offline tag:" + getTag());
        // Shows the offline look with the offline logo and text, and then loads title as the
        // cover.
        statusLayout.setVisibility(VISIBLE);
        statusLogo.setImageResource(R.drawable.video_status_offline);
        statusLogo.setVisibility(VISIBLE);
        statusText.setText(R.string.ipc_offline_txt);
        coverImage.setVisibility(View.VISIBLE);
        coverShade.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        subStatusText.setVisibility(View.GONE);
        hideLoading();
        setTitle(title);
    }

    @Override
    public void showMessage(String title) {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# show off tag:" + getTag());
        // Shows the off look with the no-camera logo, and then loads title as the cover.
        statusLayout.setVisibility(VISIBLE);
        statusLogo.setImageResource(R.drawable.video_status_nocamera);
        statusLogo.setVisibility(VISIBLE);
        statusText.setText(R.string.ipc_off_txt);
        coverImage.setVisibility(View.VISIBLE);
        coverShade.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        subStatusText.setVisibility(View.GONE);
        hideLoading();
        setTitle(title);
    }

    /**
     * 显示睡眠状态
     */
    @Override
    public void setErrorText(String title) {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# show sleep tag:" + getTag());
        // Shows the power-saving logo. Unlike the other status methods it leaves statusText
        // unchanged, so setSleepLeftTime or setSleepStyle supplies the wording.
        statusLayout.setVisibility(VISIBLE);
        statusLogo.setVisibility(VISIBLE);
        statusLogo.setImageResource(R.drawable.video_status_powersaving);
        coverImage.setVisibility(View.VISIBLE);
        coverShade.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        subStatusText.setVisibility(View.GONE);
        subStatusText.setText("");
        hideLoading();
        setTitle(title);
    }

    @Override
    public void setNotice(String title) {
        // Shows the detached look; it uses the offline logo but the detached text.
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# show detach tag:" + getTag());
        statusLayout.setVisibility(VISIBLE);
        statusLogo.setImageResource(R.drawable.video_status_offline);
        statusLogo.setVisibility(VISIBLE);
        statusText.setText(R.string.ipc_detach_txt);
        coverImage.setVisibility(View.VISIBLE);
        coverShade.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        subStatusText.setVisibility(View.GONE);
        hideLoading();
        setTitle(title);
    }

    @Override
    public void setSleepLeftTime(boolean sleeping, long time) {
        this.sleeping = sleeping;
        this.sleepLeftTime = time;
        // Style 0, or a sleeping camera, shows only the power-saving text, in short form for style
        // 0. Otherwise a positive time shows the time-left label with a formatted countdown, and
        // zero or a negative time shows the short text.
        if (sleeping || style == 0) {
            subStatusText.setVisibility(View.GONE);
            if (style != 0) {
                statusText.setText(R.string.ipc_power_saving_txt);
            } else {
                statusText.setText(R.string.ipc_power_saving_simple_txt);
            }
        } else {
            if (time > 0) {
                subStatusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.ipc_power_saving_left_time_txt);
                subStatusText.setText(formatLeftTime(time));
            } else {
                subStatusText.setVisibility(View.GONE);
                statusText.setText(R.string.ipc_power_saving_simple_txt);
            }
        }
    }

    private String formatLeftTime(long time) {
        // Adding 59 rounds the seconds up to the next whole minute. Example: 3661 becomes 3720,
        // which gives 0 days, 01 hours and 02 minutes.
        time += 59L;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(), "%d天", (int) (time / 86400L)));
        time -= (time / 86400L) * 86400L;
        // The remainder can only be negative when the total was negative, which needs a time below
        // -59; clamping makes the hours and minutes print as 00.
        if (time < 0) {
            time = 0;
        }
        sb.append(String.format(Locale.getDefault(), "%02d时", (int) (time / 3600L)));
        time -= (time / 3600L) * 3600L;
        if (time < 0){
            time = 0;
        }
        sb.append(String.format(Locale.getDefault(), "%02d分", (int) (time / 60L)));
        return sb.toString();
    }

    @Override
    public void stopPlayback() {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# showIdle tag:" + getTag());
        // Idle look: cover shown without the shade, status hidden, and the play icon shown only
        // when isPlayButtonAllowed passes.
        hideLoading();
        statusLayout.setVisibility(INVISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        coverShade.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.btn_ipc_play_big);
        playButton.setVisibility(isPlayButtonAllowed() ? VISIBLE : GONE);
    }
    /**
     * Requires a controller with play access and an attached device. In power saving the button is
     * allowed only in capture mode; otherwise it needs a remote connection and no active
     * talk-back. hasPlayButton must be true in both branches.
     */
    private boolean isPlayButtonAllowed() {
        if (monitorController != null && monitorController.hasPlayAccess()
                && !monitorController.isDetached()) {
            if (monitorController.isPowerSaving()) {
                return hasPlayButton && monitorController.isCaptureMode();
            }
            return monitorController.isRemoteConnected() && !monitorController.isTalkBackActive()
                    && hasPlayButton;
        }
        return false;
    }

    @Override
    public void showPlayUI() {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# showPlayUI tag" + getTag());
        hideLoading();
        statusLayout.setVisibility(INVISIBLE);
        coverImage.setVisibility(View.GONE);
        coverShade.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.btn_ipc_pause_big);
        // While playing, the pause button also needs canShowPlayButton, which MonitorSplitView
        // grants only to the selected tile.
        playButton.setVisibility(isPlayButtonAllowed() && canShowPlayButton ? VISIBLE : GONE);
        showAlert();
    }

    @Override
    public void showPausedUI() {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# showPausedUI tag" + getTag());
        hideLoading();
        // The cover goes back over the video; the status and shade visibility stay as they were.
        coverImage.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.btn_ipc_play_big);
        playButton.setVisibility(isPlayButtonAllowed() ? VISIBLE : GONE);
    }

    @Override
    public void onStart() {
        // Hides the mobile-network tips; hideControls is the call that makes them visible.
        tipsText.setVisibility(INVISIBLE);
    }

    @Override
    public void setRecordTime(String text) {
        recordTimeText.setText(text);
    }

    @Override
    public void hideControls() {
        tipsText.setVisibility(VISIBLE);
    }

    @Override
    public void showLoading() {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# show loading tag:" + getTag() + ",isLoading="
                + loading + ",isShown=" + loadingIcon.isShown());
        // A repeat call returns early while the spinner is on screen. If loading is true but the
        // icon is not shown, the setup runs again and restarts the animation.
        if (loading && loadingIcon.isShown()) {
            return;
        }
        statusLayout.setVisibility(INVISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        coverShade.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        loading = true;
        loadingLayout.setVisibility(VISIBLE);
        ViewAnimationHelper.startAnimation(loadingIcon, R.anim.anim_loading);
    }

    public void hideLoading() {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# hide loading tag:" + getTag() + ",isLoading="
                + loading + ",isShown=" + loadingIcon.isShown());
        // The OR clears the spinner when it is visible without the flag, and clears the flag even
        // when the icon is not shown.
        if (loading || loadingIcon.isShown()) {
            loading = false;
            loadingIcon.clearAnimation();
            loadingLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Shows the record indicator and starts its pulse; onPause hides it and cancels the pulse.
        recordLayout.setVisibility(VISIBLE);
        startRecordAnimation();
    }

    @Override
    public void onPause() {
        recordLayout.setVisibility(GONE);
        stopRecordAnimation();
    }

    ObjectAnimator recordAnimator;
    private void startRecordAnimation() {
        if (recordAnimator == null) {
            // Over one second the keyframes scale the record icon 0.8 → 0.2 → 0.8, repeating until
            // onPause cancels it.
            Keyframe keyFrame1 = Keyframe.ofFloat(0f, 0.8f);
            Keyframe keyFrame2 = Keyframe.ofFloat(0.5f, 0.2f);
            Keyframe keyFrame3 = Keyframe.ofFloat(1f, 0.8f);
            PropertyValuesHolder holderX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, keyFrame1, keyFrame2, keyFrame3);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, keyFrame1, keyFrame2, keyFrame3);
            recordAnimator = ObjectAnimator.ofPropertyValuesHolder(recordIcon, holderX, holderY);

            // The animator is built once, so each later onResume restarts the same instance.
            recordAnimator.setDuration(1000);
            recordAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        recordAnimator.start();
    }

    private void stopRecordAnimation() {
        if (recordAnimator != null) {
            recordAnimator.cancel();
        }
    }

    @Override
    public void setNameText(String name) {
        // A null or empty name hides the name view instead of showing blank text.
        if (!TextUtils.isEmpty(name)) {
            nameView.setVisibility(VISIBLE);
            nameView.setText(name);
        } else {
            nameView.setVisibility(GONE);
        }
    }

    @Override
    public void setTitle(String title) {
        Logs.debug("WsIPCV$MonitorSplitItemView", "#view# notify snapshot url =" + title);

        // An empty title shows the no-video background directly. Otherwise title is loaded as an
        // image source, with Md5Util.md5OfPath of it as the request signature and the no-video
        // background as placeholder, fallback and error image.
        if (TextUtils.isEmpty(title)) {
            coverImage.setImageResource(R.drawable.video_background_no);
        } else {
            String md5Id = Md5Util.md5OfPath(title);
            ImageOptions options =
                    new ImageOptions.Builder().placeholder(R.drawable.video_background_no)
                            .fallback(R.drawable.video_background_no).error(R.drawable.video_background_no)
                            .signature(md5Id).build();

            ImageLoader.showBitmap(getContext(), title, coverImage, options);
        }

    }

    public TextView getEmptyTextView() {
        return emptyText;
    }

    public TextView getInfoTextView() {
        return infoText;
    }

    @Override
    public boolean isOnline() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        // True when this tile's tag equals the split view's current focus index. getTag() is
        // dereferenced, so the tag must be set before this is called.
        return splitView != null && getTag().equals(splitView.getCurrentFocusIndex());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public MonitorSplitItemViewController getMonitorController() {
        return monitorController;
    }

    @Override
    public void onStop() {
        // Hides the player view; bindDevice calls this so that a new player starts hidden.
        if (monitorView != null) {
            ((View) monitorView).setVisibility(View.GONE);
        }
    }

    @Override
    public void showAlert() {
        if (monitorView != null) {
            ((View) monitorView).setVisibility(View.VISIBLE);
        }
    }

    public void setInfoText(CharSequence infoText) {
        // A null or empty value hides the info text.
        if (!TextUtils.isEmpty(infoText)) {
            this.infoText.setVisibility(View.VISIBLE);
            this.infoText.setText(infoText);
        } else {
            this.infoText.setVisibility(View.GONE);
        }
    }

    public void setCanShowPlayButton(boolean canShowPlayButton) {
        this.canShowPlayButton = canShowPlayButton;
        // Turning the flag off hides the button only while the camera plays. Turning it on shows
        // the button only when it is allowed and the camera plays. In other states the button
        // keeps what stopPlayback or showPausedUI set.
        if (!canShowPlayButton) {
            if (monitorController != null && monitorController.getIpc().isPlaying()) {
                playButton.setVisibility(GONE);
            }
        } else {
            if (isPlayButtonAllowed()) {
                // isPlayButtonAllowed returns true only with a controller present, so
                // monitorController is non-null here.
                if (monitorController.getIpc().isPlaying()){
                    playButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void setIsHasPlayButton(boolean isHasPlayButton) {
        this.hasPlayButton = isHasPlayButton;
        if (!isHasPlayButton) {
            playButton.setVisibility(GONE);
        } else {
            // A true isPlayButtonAllowed guarantees a controller. The button comes back only when
            // no play has been requested.
            if (isPlayButtonAllowed() &&  !monitorController.isPlayRequested()) {
                playButton.setVisibility(VISIBLE);
            }
        }
    }

    public void setNameTextViewVisible(boolean visible) {
        if (nameView != null) {
            // Hiding uses INVISIBLE, so the name keeps its space in the layout.
            nameView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public PlayerListener getMonitorView() {
        return monitorView;
    }

    public View getCoverView() {
        return coverImage;
    }
}
