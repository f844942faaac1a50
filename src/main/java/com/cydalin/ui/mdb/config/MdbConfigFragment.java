package com.cydalin.ui.mdb.config;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.contract.DeviceView;
import com.cydalin.ui.mdb.contract.HoverAlertView;
import com.cydalin.ui.mdb.dialog.TalkSetDialog;
import com.cydalin.ui.mdb.presenter.CameraSettingPresenter;
import com.cydalin.ui.mdb.presenter2.SwitchSettingsPresenter;
import com.cydalin.ui.mdb.view.CustomTipsView;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

public class MdbConfigFragment extends MdbConfigBaseFragment implements View.OnClickListener, HoverAlertView {

    /**
     * The same object as basePresenter, cast so the switch-specific methods can be called.
     */
    SwitchSettingsPresenter presenter;
    private SettingItemView videoFormatItem;//图像质量
    private SettingItemView breathingLightItem;//呼吸灯
    private SettingItemView callTypeItem, cameraLightItem;//呼叫模式，摄像灯
    private ViewGroup brightnessLayout;
    private SeekBar brightnessSeekBar;
    private TextView brightnessSynText;
    private SeekBar soundSeekBar;
    private ViewGroup volumeLayout;
    private TextView volumeSynText;
    private SeekBar insideSoundSeekBar;
    private ViewGroup outsideVolumeLayout;
    private TextView insideVolumeSynText;
    private ViewGroup insideVolumeLayout;
    private SeekBar outsideSoundSeekBar;
    private TextView outsideVolumeSynText;
    private SettingItemView voiceBoxItem; // 语音语音播报功能
    private SettingItemView talkVoiceItem;
    private TextView talkSexText, talkSexTitleText;
    private CustomTipsView tipsView;
    // 配置项容器
    private View lightLayout;
    private View talkLayout;
    // 帮助
    private CommonGuideDialog guideDialog;
    /**
     * Created only when some guide is still unseen. While it is null, showGuide and onStop do
     * nothing.
     */
    private Handler guideHandler;

    /**
     * Loaded in initViews and used by animateView to fade the sync labels in and out.
     */
    private Animation showAnimation, hideAnimation;

    /**
     * Stores the id under "deviceId", the key initArguments in the base class reads back in
     * onCreate.
     */
    public static MdbConfigFragment newInstance(String deviceId) {
        MdbConfigFragment fragment = new MdbConfigFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps both presenter fields on one object. Injecting a DeviceView that is not a
     * SwitchSettingsPresenter throws ClassCastException here.
     */
    @Override
    public void setPresenter(DeviceView basePresenter) {
        super.setPresenter(basePresenter);
        presenter = (SwitchSettingsPresenter) basePresenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mdb_config_fragment;
    }

    @Override
    public void initViews(View view) {
        // Builds a presenter only when none was injected. The setPresenter call below then also
        // stores it in basePresenter, which the base class's onResume and onDestroy use.
        if(presenter == null){
            presenter = new SwitchSettingsPresenter(this,new CameraSettingPresenter((MdbDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(presenter);
        presenter.start();
        breathingLightItem = (SettingItemView) view.findViewById(R.id.mdb_breathing_light);
        videoFormatItem = (SettingItemView) view.findViewById(R.id.mdb_siv_video_format);
        cameraLightItem = (SettingItemView) view.findViewById(R.id.mdb_siv_camear_light);
        tipsView = (CustomTipsView) view.findViewById(R.id.config_tips);
        lightLayout = view.findViewById(R.id.ll_mdb_config_light_layout);

        volumeLayout = (ViewGroup) view.findViewById(R.id.volume);
        soundSeekBar = (SeekBar) view.findViewById(R.id.mdb_sound);
        volumeSynText = (TextView) view.findViewById(R.id.volume_syn);

        insideVolumeLayout = (ViewGroup) view.findViewById(R.id.volume_inside);
        insideSoundSeekBar = (SeekBar) view.findViewById(R.id.mdb_sound_inside);
        insideVolumeSynText = (TextView) view.findViewById(R.id.volume_inside_syn);

        outsideVolumeLayout = (ViewGroup) view.findViewById(R.id.volume_outside);
        outsideSoundSeekBar = (SeekBar) view.findViewById(R.id.mdb_sound_outside);
        outsideVolumeSynText = (TextView) view.findViewById(R.id.volume_outside_syn);

        brightnessLayout = (ViewGroup) view.findViewById(R.id.brightness);
        brightnessSeekBar = (SeekBar) view.findViewById(R.id.screen_brightness);
        brightnessSynText = (TextView) view.findViewById(R.id.brightness_syn);

        // The brightness block is only ever made visible here. Unsupported devices keep the
        // layout's own visibility.
        if (deviceInfo.supportsBrightness()) {
            brightnessLayout.setVisibility(View.VISIBLE);
        }

        // MdbDevice2 gets one main volume bar. Other devices get separate inside and outside bars.
        if (deviceInfo.supportsVolume()) {
            view.findViewById(R.id.volume_title).setVisibility(View.VISIBLE);
            if (deviceInfo instanceof MdbDevice2) {
                volumeLayout.setVisibility(View.VISIBLE);
            } else {
                outsideVolumeLayout.setVisibility(View.VISIBLE);
                insideVolumeLayout.setVisibility(View.VISIBLE);
            }
        }
        videoFormatItem.setOnClickListener(this);
        cameraLightItem.setOnClickListener(this);
        callTypeItem = (SettingItemView) view.findViewById(R.id.mdb_call_type);
        callTypeItem.setOnClickListener(this);

        talkVoiceItem = (SettingItemView) view.findViewById(R.id.mdb_talk_voice);
        talkVoiceItem.setOnClickListener(this);
        talkSexText = (TextView) view.findViewById(R.id.tv_talk_sex);
        talkSexTitleText = (TextView) view.findViewById(R.id.tv_talk_sex_title);
        talkLayout = view.findViewById(R.id.ll_mdb_config_talk_layout);

        // 根据设备功能进行UI处理
        if (!deviceInfo.supportsCallType()) {
            callTypeItem.setVisibility(View.GONE);
            talkVoiceItem.setItemLine(false);
        }

        // 是否有呼吸灯
        if (!deviceInfo.supportsBreathingLight()) {
            if (!deviceInfo.supportsCameraLight()) {
                view.findViewById(R.id.mdb_breathing_light_title).setVisibility(View.GONE);
            }
            breathingLightItem.setVisibility(View.GONE);
            cameraLightItem.setItemLine(false);
        }
        // 是否有摄像头灯
        if (!deviceInfo.supportsCameraLight()) {
            cameraLightItem.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }

        if (deviceInfo.isCameraLightStandalone()) {
            tipsView.setVisibility(View.GONE);
        }

        // Without arrow or clickability, the video format case in onClick can't be reached for
        // such devices.
        if (!deviceInfo.supportsVideoFormat()) {
            videoFormatItem.setItemArrow(false);
            videoFormatItem.setClickable(false);
        }
        // The requested state is read from the toggle itself, 1 for checked and 0 otherwise. If
        // canOperateWithFull refuses, the toggle is inverted to undo the tap. updateBreathingLight
        // later sets the confirmed state and stops the spinner.
        breathingLightItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter.canOperateWithFull()) {
                    int status = breathingLightItem.getSwitchToggleButton().isChecked() ? 1 : 0;
                    breathingLightItem.startSwitchLoading();
                    presenter.switchFirst(status);
                } else {
                    breathingLightItem.getSwitchToggleButton().setChecked(!breathingLightItem.getSwitchToggleButton().isChecked());
                }
            }
        });

        // The decision uses the device's stored config, not the toggle. A status of 0 means the
        // light is off, so 1 is requested; any other value requests 0. Turning on while the
        // feature is off and the light is not standalone opens confirmation dialog 1 instead of
        // sending.
        cameraLightItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (presenter.canOperateWithFull()) {
                    int status = deviceInfo.getRingKeyLightConfig();
                    Logs.debug("MotionDetectionFragment", "cameraLight status:" + status);
                    if (status == 0) {
                        if (!presenter.isFeatureEnabled() && !deviceInfo.isCameraLightStandalone()) {//打开开关时，如果功能未开启则提示开启功能；
                            showDetectionDialog(1);
                        } else {
                            cameraLightItem.startSwitchLoading();
                            presenter.switchThird(1);
                        }
                    } else {
                        cameraLightItem.startSwitchLoading();
                        presenter.switchThird(0);
                    }
                } else {
                    cameraLightItem.getSwitchToggleButton().setChecked(!cameraLightItem.getSwitchToggleButton().isChecked());
                }
            }
        });

        //主声音
        if (deviceInfo.supportsVolume()) {
            soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    presenter.setThirdState(seekBar.getProgress());
                }
            });
            //柜外
            outsideSoundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    presenter.setSecondState(seekBar.getProgress());
                }
            });
            //柜内
            insideSoundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    presenter.setFirstState(seekBar.getProgress());
                }
            });
        }


        // 亮度
        if (deviceInfo.supportsBrightness()) {
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    presenter.switchSecond(seekBar.getProgress());
                }
            });
        }

        voiceBoxItem = (SettingItemView) view.findViewById(R.id.siv_mdb_config_voicebox);
        TextView voiceBoxTitle = (TextView) view.findViewById(R.id.mdb_call_voicebox_title);
        // Row and title are hidden, but the spinner is started and the toggle is still wired, so
        // presenter callbacks to setVoiceBoxOn still update it.
        voiceBoxItem.setVisibility(View.GONE);
        voiceBoxTitle.setVisibility(View.GONE);

        voiceBoxItem.startSwitchLoading();
        voiceBoxItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If checkVoiceBox fails, setVoiceBoxOn puts the toggle back to the inverse of its
                // tapped state and stops the spinner.
                if (!presenter.checkVoiceBox()) {
                    setVoiceBoxOn(!voiceBoxItem.getSwitchToggleButton().isChecked());
                    return;
                }
                voiceBoxItem.startSwitchLoading();
                presenter.switchPower(voiceBoxItem.getSwitchToggleButton().isChecked());
            }
        });

        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_syn_show);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_syn_hide);

        // Only prepares the handler. The first guide message is posted later from onStart.
        showGuideIfNeeded();
    }

    /**
     * 如果需要显示帮助则创建
     */
    private void showGuideIfNeeded() {
        // && binds tighter than ||: true when the breathing-light guide is unseen on a
        // camera-light device that is not MdbDevice2, or when the talk guide is unseen. The same
        // test picks the first message in showGuide.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT) && deviceInfo.supportsCameraLight() && !(deviceInfo instanceof MdbDevice2) ||
                !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK)) {
            guideDialog = new CommonGuideDialog();
            guideHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // 页面已隐藏或引导已在显示
                    if (isHidden() || guideDialog.isAdded()) {
                        return true;
                    }

                    switch (msg.what) {
                        case 1: {
                            // 呼吸灯引导
                            if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT)) {
                                guideDialog.showGuide(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT, lightLayout);
                                guideDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                                    @Override
                                    public void onDismissed(BaseDialogFragment dialog) {
                                        if (guideHandler != null) {
                                            // Dismissing the breathing-light guide queues message
                                            // 2 after 50 ms, so the talk guide follows on the same
                                            // dialog instance.
                                            guideHandler.sendEmptyMessageDelayed(2, 50);
                                        }
                                    }
                                });
                                guideDialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT.name());
                            }
                        }
                        break;

                        case 2: {
                            // 变声引导
                            if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK)) {
                                guideDialog.showGuide(UserShowGuideUtils.GuideKey.MDB_TALK, talkLayout);
                                // The last guide in the chain clears the listener so its dismissal
                                // posts nothing more.
                                guideDialog.setOnDismissListener(null);
                                guideDialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MDB_TALK.name());
                            }
                        }
                        break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Runs on every start, so a guide dropped by onStop is tried again when the page returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 延迟展示帮助
        showGuide();
    }

    /**
     * Drops queued guide messages so no dialog is shown on a stopped fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 移除展示帮助
        if (guideHandler != null) {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 提示开启侦测功能
     */
    private void showDetectionDialog(final int dialogType) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonText(R.string.str_gobal_cancel, R.string.btn_ok);
        if (dialogType == 1) {
            dialog.setMessage(ResourceUtil.getString(R.string.open_monitor_detection_tips));
        } else if (dialogType == 2) {
            dialog.setMessage(ResourceUtil.getString(R.string.open_detection));
        }
        dialog.updateLayout();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, final CustomDialog customDialog) {
                if (type == CustomDialog.ButtonType.rightButton) {
                    if (dialogType == 1) {
                        cameraLightItem.startSwitchLoading();
                        presenter.switchThird(1);
                    } else if (dialogType == 2) {
                        presenter.switchFourth(1);
                    }
                } else {
                    cameraLightItem.getSwitchToggleButton().setChecked(!cameraLightItem.getSwitchToggleButton().isChecked());
                }
                customDialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * When the dialog reports a choice, the sex and voice rows are redrawn with the presenter's
     * current flags. A usage event is then logged whose name holds the voice index and "nan" or
     * "nv".
     */
    private void showTalkSetDialog() {
        TalkSetDialog dialog = TalkSetDialog.newInstance(deviceId);
        dialog.setOnDismissListener(new TalkSetDialog.OnTalkSetListener() {
            @Override
            public void onTalkSet(boolean isBoy, int voice) {
                showFifthState(isBoy, presenter.isCapable(), presenter.isReadyAndAllowed());
                showFourthState(voice, presenter.isCapable(), presenter.isReadyAndAllowed());
                UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-biansheng-(" + voice + ")-(" + (isBoy ? "nan" : "nv") + ")", 1, deviceId);
            }
        });
        dialog.show(getFragmentManager(), "showTalkSetDialog");
    }

    /**
     * The video format row opens SettingSelectActviity for devices that use the IPC format, but
     * only when the device is online. Otherwise it needs canOperateWithFull and shows select
     * dialog 0, while call type uses dialog 14. Both casts require the host to be an
     * MdbCommentSelectActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mdb_siv_video_format://图像质量
                if (deviceInfo.usesIpcVideoFormat()) {
                    if (presenter.checkOnline()) {
                        Intent intent = SettingSelectActviity.createIntent(getContext(), 0, deviceId);
                        activity.startActivity(intent);
                    }
                } else {
                    if (!presenter.canOperateWithFull()) {
                        return;
                    }
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 0, deviceId);
                }
                break;
            case R.id.mdb_call_type:
                if (!presenter.canOperateWithFull()) {
                    return;
                }
                ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 14, deviceId);
                break;
            case R.id.mdb_talk_voice://变声功能
                if (!presenter.canOperateWithFull()) {
                    return;
                }
                showTalkSetDialog();
                UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-biansheng", 1, deviceId);
                break;
        }
    }

    /**
     * Modes 0 to 2 map to standard, high and super. Any other value leaves the previous text in
     * place.
     */
    @Override
    public void setVideoFormat(int videoMode, boolean voice, boolean fullable, boolean isReview) {
        videoFormatItem.setItemEnabledWithAlpha(true, fullable);
        switch (videoMode) {
            case 0:
                videoFormatItem.getContentTextView().setText(R.string.mdb_video_mode_standard);
                break;
            case 1:
                videoFormatItem.getContentTextView().setText(R.string.mdb_video_mode_height);
                break;
            case 2:
                videoFormatItem.getContentTextView().setText(R.string.mdb_video_mode_super);
                break;
        }
        videoFormatItem.setSynVisible(isReview);
    }

    /**
     * IPC mode codes: 4 is auto, 0 to 2 run low to high definition. Unknown codes leave the text
     * unchanged.
     */
    @Override
    public void setVideoFormatIpc(int videoMode, boolean voice, boolean fullable) {
        videoFormatItem.setItemEnabledWithAlpha(true, fullable);
        switch (videoMode) {
            case 4:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_auto);
                break;
            case 0:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_ld);
                break;
            case 1:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                break;
            case 2:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_hd);
                break;
        }
    }

    @Override
    public void updateBreathingLight(int status, boolean voice, boolean fullable, boolean isReview) {
        breathingLightItem.setItemEnabledWithAlpha(true, fullable);
        breathingLightItem.stopSwitchLoading();
        breathingLightItem.getSwitchToggleButton().setChecked(status != 0);
        breathingLightItem.setSynVisible(isReview);
    }

    /**
     * Ignored on devices without a camera light, whose row initViews already hid.
     */
    @Override
    public void updateCameraLight(int status, boolean voice, boolean fullable, boolean isReview) {
        if (!deviceInfo.supportsCameraLight()) {
            return;
        }
        cameraLightItem.setItemEnabledWithAlpha(true, fullable);
        cameraLightItem.stopSwitchLoading();
        cameraLightItem.getSwitchToggleButton().setChecked(status != 0);
        cameraLightItem.setSynVisible(isReview);
    }

    /**
     * Sliders and other non-text children are enabled only when voice && fullable. Text children
     * stay enabled but fade to alpha 0.4 otherwise, e.g. voice=true, fullable=false gives a
     * disabled bar and dimmed labels. The three volume renderers below follow the same pattern.
     */
    @Override
    public void updateBrightness(int progress, boolean voice, boolean fullable, boolean isReview) {
        for (int i = 0; i < brightnessLayout.getChildCount(); i++) {
            View child = brightnessLayout.getChildAt(i);
            if (child instanceof TextView) {
                child.setAlpha(voice && fullable ? 1f : 0.4f);
            } else {
                child.setEnabled(voice && fullable);
            }
        }
        brightnessSeekBar.setProgress(progress);
        animateView(brightnessSynText, isReview);
    }

    @Override
    public void showThirdState(int status, boolean voice, boolean fullable, boolean isReview) {
        for (int i = 0; i < volumeLayout.getChildCount(); i++) {
            View child = volumeLayout.getChildAt(i);
            if (child instanceof TextView) {
                child.setAlpha(voice && fullable ? 1f : 0.4f);
            } else {
                child.setEnabled(voice && fullable);
            }
        }
        soundSeekBar.setProgress(status);
        animateView(volumeSynText, isReview);
    }


    @Override
    public void showFirstState(int status, boolean voice, boolean fullable, boolean isReview) {
        for (int i = 0; i < insideVolumeLayout.getChildCount(); i++) {
            View child = insideVolumeLayout.getChildAt(i);
            if (child instanceof TextView) {
                child.setAlpha(voice && fullable ? 1f : 0.4f);
            } else {
                child.setEnabled(voice && fullable);
            }
        }
        insideSoundSeekBar.setProgress(status);
        animateView(insideVolumeSynText, isReview);
    }

    @Override
    public void showSecondState(int status, boolean voice, boolean fullable, boolean isReview) {
        for (int i = 0; i < outsideVolumeLayout.getChildCount(); i++) {
            View child = outsideVolumeLayout.getChildAt(i);
            if (child instanceof TextView) {
                child.setAlpha(voice && fullable ? 1f : 0.4f);
            } else {
                child.setEnabled(voice && fullable);
            }
        }
        outsideSoundSeekBar.setProgress(status);
        animateView(outsideVolumeSynText, isReview);
    }

    @Override
    public void updateCallType(int callType, boolean voice, boolean fullable, boolean isReview) {
        callTypeItem.setItemArrow(voice);
        callTypeItem.setItemEnabledWithAlpha(true, fullable);
        switch (callType) {
            case 0:
                callTypeItem.getContentTextView().setText(R.string.mdb_call_type_0);
                break;
            case 1:
                callTypeItem.getContentTextView().setText(R.string.mdb_call_type_1);
                break;
        }
        callTypeItem.setSynVisible(isReview);
    }

    /**
     * Returns early once the presenter reports the view detached, so late callbacks don't touch
     * the row.
     */
    @Override
    public void showFourthState(int voiceMode, boolean isVoiceable, boolean fullable) {
        if (!presenter.isViewAttached()) {
            return;
        }
        talkVoiceItem.setItemArrow(isVoiceable);
        talkVoiceItem.setItemEnabledWithAlpha(true, fullable);
        String[] voiceList = ResourceUtil.getStringArray(R.array.mdb_voice_array);
        // Out-of-range modes fall back to index 0, e.g. 5 shows the first entry. The array must
        // hold at least four entries for 3 to work.
        if (voiceMode < 0 || voiceMode > 3) {
            voiceMode = 0;
        }
        String voice = voiceList[voiceMode];
        talkVoiceItem.getContentTextView().setText(voice);
    }

    @Override
    public void showFifthState(boolean isBoy, boolean isVoiceable, boolean fullable) {
        // Only fullable dims the text. isVoiceable does not affect this row.
        talkSexText.setText(isBoy ? R.string.mdb_talk_sex_man : R.string.mdb_talk_sex_wom);
        talkSexText.setAlpha(fullable ? 1f : 0.4f);
        talkSexTitleText.setAlpha(fullable ? 1f : 0.4f);
    }

    @Override
    public void setVoiceBoxOn(boolean isOpen) {
        voiceBoxItem.getSwitchToggleButton().setChecked(isOpen);
        voiceBoxItem.stopSwitchLoading();
    }

    /**
     * Animates only a real change: VISIBLE to GONE when isReview is true, GONE to VISIBLE when
     * false. Repeated refreshes in the same state return early and don't replay the animation.
     */
    private void animateView(View view, boolean isReview) {
        if ((isReview && view.getVisibility() != View.VISIBLE)
                || (!isReview && view.getVisibility() != View.GONE)) {
            return;
        }
        view.setVisibility(isReview ? View.GONE : View.VISIBLE);
        view.setAnimation(isReview ? hideAnimation : showAnimation);
    }

    /**
     * 展示帮助
     */
    private void showGuide() {
        if (guideHandler == null) {
            return;
        }
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT) && deviceInfo.supportsCameraLight() && !(deviceInfo instanceof MdbDevice2)) {
            lightLayout.post(new Runnable() {
                @Override
                public void run() {
                    guideHandler.sendEmptyMessage(1);
                }
            });
        } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK)) {
            talkLayout.post(new Runnable() {
                @Override
                public void run() {
                    guideHandler.sendEmptyMessage(2);
                }
            });
        } else {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }
}
