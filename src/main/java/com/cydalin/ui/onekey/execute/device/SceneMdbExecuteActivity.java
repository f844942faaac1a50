/*
 * Edits one camera's actions inside the current scene: photo, video with a duration, built-in
 * sound, custom sound, and power-saving mode with a duration. initData looks the device up from
 * the intent, wires the views, then reads this device's stored instructions back into checks,
 * durations and the voice name. onClick keeps the toggles mutually exclusive, while the duration
 * dialogs and the voice picker (request 1011) update the shared fields. The title bar's finish
 * button runs saveScene, which rebuilds the instructions with V4 actions for MdbDevice2 and V3
 * actions otherwise and stores the scene back into SceneManager.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.TimeReqPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.TimePayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.AttrsReqPayload;
import com.cydalin.spotmau.dev.ipc.bean.PlayCustomVoiceReq;
import com.cydalin.spotmau.dev.ipc.bean.PowerSavingInfo;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.execute.DurationDialog;
import com.cydalin.ui.onekey.execute.SavingTimeDialog;
import com.cydalin.ui.onekey.execute.SceneExecute.IpcExecute;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 摄像机控制
 */
public class SceneMdbExecuteActivity extends BaseSpotmauActivity implements View.OnClickListener {
    private SettingItemView photoItem, videoItem, videoTimeItem,
            devVoiceItem, customVoiceItem, voiceSelectItem;
    private SettingItemView modeItem, modeTimeItem;

    private ControlScene currentScene;
    /**
     * Used when no stored video instruction gives a duration; it is shown as minutes and seconds,
     * so 10 s shows as 0 and 10.
     */
    private long videoDurationSeconds = 10;
    /**
     * Default power-saving time of one hour; it is shown as days, hours and minutes.
     */
    private long modeDurationSeconds = 3600;
    private IpcDevice device;
    /**
     * Stays 0 until a stored custom-voice payload or the picker result sets it; it is also the
     * preselected id passed to the picker.
     */
    private long voiceId;
    private String voiceName;
    private LinearLayout powerSavingLayout;


    @Override
    public void initData() {
        // checkDevice has already shown the error and called finish, so the method only needs to
        // stop here.
        if (!checkDevice()) {
            return;
        }
        initViews();
        loadSceneInstructions();
    }

    private boolean checkDevice() {
        String devId = getIntent().getStringExtra("device_id");
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(devId);
        // A failed lookup gives null, which fails instanceof and takes the error path like any
        // non-IPC device.
        if (deviceBase instanceof IpcDevice) {
            device = (IpcDevice) deviceBase;
            return true;
        }
        showError(ResourceUtil.getString(R.string.global_invalid_device));
        finish();
        return false;
    }

    private void initViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_addipcexecute_titlebar);
        titlebar.showTitleAndRight(device.name, ResourceUtil.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // The back button leaves without saving; only the right-hand finish button writes
                // the scene.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveScene();
                }
            }
        });

        photoItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_photo);
        videoItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_video);
        videoTimeItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_video_time);
        devVoiceItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_dev_voice);
        customVoiceItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_custom_voice);
        voiceSelectItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_voice_select);
        modeItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_mode);
        modeTimeItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_mode_time);
        powerSavingLayout = (LinearLayout) findViewById(R.id.ll_power_saving_mode);

        // MdbDevice2 gets neither the power-saving section nor the voice section, so only photo
        // and video can be chosen on it.
        if (device instanceof MdbDevice2) {
            powerSavingLayout.setVisibility(View.GONE);
            findViewById(R.id.ll_mdb_execute_voice).setVisibility(View.GONE);
        }

        photoItem.setOnClickListener(this);
        videoItem.setOnClickListener(this);
        videoTimeItem.setOnClickListener(this);
        devVoiceItem.setOnClickListener(this);
        customVoiceItem.setOnClickListener(this);
        voiceSelectItem.setOnClickListener(this);
        modeItem.setOnClickListener(this);
        modeTimeItem.setOnClickListener(this);

        // Each sub-row starts disabled and is enabled by loadSceneInstructions or onClick only
        // while its parent action is checked.
        videoTimeItem.setItemEnabled(false);
        voiceSelectItem.setItemEnabled(false);
        modeTimeItem.setItemEnabled(false);
    }

    private void loadSceneInstructions() {
        // The first default voice's name is a placeholder; a name stored with a custom-voice
        // instruction replaces it below.
        if (VoiceManager.getInstance().getDefaultVoices() != null
                && !VoiceManager.getInstance().getDefaultVoices().isEmpty()) {
            voiceSelectItem.getContentTextView()
                    .setText(VoiceManager.getInstance().getDefaultVoices().get(0).getName());
        }
        currentScene = SceneManager.getInstance().getCurrentScene();
        // Without a current scene, the method returns before the duration texts below are filled
        // in.
        if (currentScene == null) {
            return;
        }
        List<Instruction> instructions = currentScene.getInstructionsBy(device.id);
        for (Instruction instruction : instructions) {
            // The V3 and V4 forms of each action fill the same rows; an instruction with any other
            // action is ignored.
            if (IpcExecute.CAPT_IMG_V3.action.equals(instruction.action) ||
                    IpcExecute.CAPT_IMG_V4.action.equals(instruction.action)) {
                photoItem.setCheck(true);

            } else if (instruction.action.equals(IpcExecute.CAPT_VIDEO_V3.action)) {
                videoItem.setCheck(true);
                videoTimeItem.setItemEnabled(true);

                // V3 video payloads carry the seconds in time and V4 payloads in t; a payload that
                // does not parse leaves the default in place.
                TimeReqPayload payload = JsonUtils.fromJson(instruction.payload, TimeReqPayload.class);
                if (payload != null) {
                    videoDurationSeconds = payload.time;
                }

            } else if (IpcExecute.CAPT_VIDEO_V4.action.equals(instruction.action)) {
                videoItem.setCheck(true);
                videoTimeItem.setItemEnabled(true);

                TimePayload payload = JsonUtils.fromJson(instruction.payload, TimePayload.class);
                if (payload != null) {
                    videoDurationSeconds = payload.t;
                }

            } else if (IpcExecute.CAPT_VOICE_V3.action.equals(instruction.action)
                    || IpcExecute.CAPT_VOICE_V4.action.equals(instruction.action)) {
                devVoiceItem.setCheck(true);

            } else if (IpcExecute.CUSTOM_VOICE_V3.action.equals(instruction.action)
                    || IpcExecute.CUSTOM_VOICE_V4.action.equals(instruction.action)) {
                customVoiceItem.setCheck(true);
                voiceSelectItem.setItemEnabled(true);

                PlayCustomVoiceReq voiceReq =
                        JsonUtils.fromJson(instruction.payload, PlayCustomVoiceReq.class);
                if (voiceReq != null) {
                    voiceId = voiceReq.id;
                }

                if (instruction.extra != null) {
                    String name = instruction.extra.get("voice_name");
                    if (!TextUtils.isEmpty(name)) {
                        voiceName = name;
                        voiceSelectItem.getContentTextView().setText(name);
                    }
                }

            } else if (IpcExecute.MODE_SAVING_V3.action.equals(instruction.action)) {
                modeItem.setCheck(true);
                modeTimeItem.setItemEnabled(true);

                AttrsReqPayload payload =
                        JsonUtils.fromJson(instruction.payload, AttrsReqPayload.class);
                if (payload != null) {
                    // The power-saving time is read from the first attribute of the payload,
                    // decoded as PowerSavingInfo.
                    PowerSavingInfo info =
                            (PowerSavingInfo) payload.attrs.get(0).getTypeAttrValue(PowerSavingInfo.class);
                    if (info != null) {
                        modeDurationSeconds = info.time;
                    }
                }
            }
        }

        // The seconds are split into minutes and seconds; for example, 90 s shows as 1 and 30.
        videoTimeItem.getContentTextView().setText(ResourceUtil.getFormattedString(
                R.string.onekey_execute_mdb_video_long,
                videoDurationSeconds / 60,
                videoDurationSeconds % 60
        ));

        // The seconds are split into days, hours and minutes; for example, 90000 s gives 1 day,
        // (90000 % 86400) / 3600 = 1 hour and 0 minutes.
        modeTimeItem.getContentTextView().setText(ResourceUtil.getFormattedString(
                R.string.onekey_execute_mdb_mode_long,
                (int) (modeDurationSeconds / (24 * 3600)),
                (int) (modeDurationSeconds % (24 * 3600) / 3600),
                modeDurationSeconds % 3600 / 60
        ));
    }

    private void saveScene() {
        List<Instruction> instructions = new ArrayList<>();

        // Restored instructions can check photo and video, or both sounds, together, so these
        // pairs are checked again here; a conflict shows a tip and keeps the screen open with
        // nothing saved.
        if (photoItem.getCheck() && videoItem.getCheck()) {
            showTipToast(R.string.onekey_execute_mdb_save_err);
            return;
        }

        if (devVoiceItem.getCheck() && customVoiceItem.getCheck()) {
            showTipToast(R.string.onekey_execute_mdb_voice_err);
            return;
        }


        if (photoItem.getCheck()) {

            // Photo carries no duration, so 0 is passed.
            if (device instanceof MdbDevice2) {
                Instruction instruction = buildInstruction(0, IpcExecute.CAPT_IMG_V4);
                instructions.add(instruction);

            } else {
                Instruction instruction = buildInstruction(0, IpcExecute.CAPT_IMG_V3);
                instructions.add(instruction);
            }
        }

        if (videoItem.getCheck()) {
            if (device instanceof MdbDevice2) {
                Instruction instruction =
                        buildInstruction(videoDurationSeconds, IpcExecute.CAPT_VIDEO_V4);
                instructions.add(instruction);

            } else {
                Instruction instruction =
                        buildInstruction(videoDurationSeconds, IpcExecute.CAPT_VIDEO_V3);
                instructions.add(instruction);
            }
        }

        if (devVoiceItem.getCheck()) {

            if (device instanceof MdbDevice2) {
                Instruction instruction = buildInstruction(0, IpcExecute.CAPT_VOICE_V4);
                instructions.add(instruction);

            } else {
                // The V3 built-in sound is given 5 as its value, while V4 gets 0.
                Instruction instruction = buildInstruction(5, IpcExecute.CAPT_VOICE_V3);
                instructions.add(instruction);
            }
        }

        if (customVoiceItem.getCheck()) {
            IpcExecute action = device instanceof MdbDevice2
                    ? IpcExecute.CUSTOM_VOICE_V4 : IpcExecute.CUSTOM_VOICE_V3;
            // The chosen voice id is passed in the duration slot, so it ends up in the payload
            // that loadSceneInstructions reads back as PlayCustomVoiceReq.id.
            Instruction instruction = buildInstruction(voiceId, action);
            instruction.extra = new HashMap<>();
            // When no voice name is known, the "select" prompt text is stored as the name and will
            // show in the row when the scene is reopened.
            if (TextUtils.isEmpty(voiceName)) {
                voiceName = ResourceUtil.getString(R.string.onekey_execute_mdb_voice_custom_alert_select);
            }
            instruction.extra.put("voice_name", voiceName);
            instructions.add(instruction);
        }

        if (modeItem.getCheck()) {
            // Power saving uses the V3 action for every device type.
            Instruction instruction = buildInstruction(modeDurationSeconds, IpcExecute.MODE_SAVING_V3);
            instructions.add(instruction);
        }

        // With no current scene there is nothing to save into, so the screen just closes.
        if (currentScene == null) {
            finish();
            return;
        }

        // When nothing is checked, the device's instructions are removed instead of an empty list
        // being stored.
        if (!instructions.isEmpty()) {
            currentScene.updateInstructions(device.id, instructions);
        } else {
            currentScene.removeInstructionsBy(device.id);
        }
        // The edited scene is written back to SceneManager before the screen closes.
        SceneManager.getInstance().setCurrentScene(currentScene);
        finish();
    }

    private Instruction buildInstruction(long duration, IpcExecute action) {
        Instruction instruction = new Instruction();
        instruction.dev_id = device.id;
        instruction.action = action.action;
        instruction.payload = action.getPayload(duration);
        // Every instruction built on this screen gets type 2.
        instruction.type = 2;
        return instruction;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_addmdbexecute;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.siv_mdb_execute_photo:
                // Checking photo clears video and power saving and disables their sub-rows, but
                // leaves the sound choices alone; unchecking changes nothing else.
                if (photoItem.getCheck()) {
                    photoItem.setCheck(false);

                } else {
                    photoItem.setCheck(true);
                    // 设置拍照，视频拍摄互斥
                    videoItem.setCheck(false);
                    // 设置模式时长不可点击
                    modeItem.setCheck(false);

                    videoTimeItem.setItemEnabled(false);
                    modeTimeItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_video:
                // Unchecking video also disables its duration row, so a hidden duration can't be
                // edited.
                if (videoItem.getCheck()) {
                    videoItem.setCheck(false);
                    videoTimeItem.setItemEnabled(false);

                } else {
                    videoItem.setCheck(true);
                    // 设置拍照，视频拍摄互斥
                    photoItem.setCheck(false);
                    // 设置模式时长不可点击
                    modeItem.setCheck(false);

                    videoTimeItem.setItemEnabled(true);
                    modeTimeItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_video_time:
                showVideoDurationPicker();

                break;
            case R.id.siv_mdb_execute_dev_voice:
                // Checking the built-in sound clears the custom sound and power saving and
                // disables their sub-rows.
                if (devVoiceItem.getCheck()) {
                    devVoiceItem.setCheck(false);

                } else {
                    devVoiceItem.setCheck(true);
                    // 设置内置音与自定义音互斥
                    customVoiceItem.setCheck(false);
                    // 设置模式时长不可点击
                    modeItem.setCheck(false);

                    voiceSelectItem.setItemEnabled(false);
                    modeTimeItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_custom_voice:
                // The voice-select row is enabled only while the custom sound is checked.
                if (customVoiceItem.getCheck()) {
                    customVoiceItem.setCheck(false);
                    voiceSelectItem.setItemEnabled(false);

                } else {
                    customVoiceItem.setCheck(true);
                    // 设置内置音与自定义音互斥
                    devVoiceItem.setCheck(false);
                    // 设置模式时长不可点击
                    modeItem.setCheck(false);

                    voiceSelectItem.setItemEnabled(true);
                    modeTimeItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_voice_select:
                // The result comes back through onActivityResult under the same request code 1011,
                // with the current voiceId preselected in the picker.
                ActivityLauncher.openSceneCustomVoice(this, device.id, voiceId, 1011);
                break;
            case R.id.siv_mdb_execute_mode:
                if (modeItem.getCheck()) {
                    modeItem.setCheck(false);
                    modeTimeItem.setItemEnabled(false);

                } else {
                    // Power saving clears all four other actions and leaves only its own time row
                    // enabled.
                    modeItem.setCheck(true);
                    // 省电模式与其他执行项互斥
                    photoItem.setCheck(false);
                    videoItem.setCheck(false);
                    devVoiceItem.setCheck(false);
                    customVoiceItem.setCheck(false);

                    modeTimeItem.setItemEnabled(true);
                    videoTimeItem.setItemEnabled(false);
                    voiceSelectItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_mode_time:
                showModeDurationPicker();
                break;
            default:
                break;
        }
    }


    private void showVideoDurationPicker() {
        // The cast applies before the division, so the picker opens on whole minutes and seconds;
        // for example, 75 s opens at 1 and 15.
        DurationDialog dialog = DurationDialog.newInstance(
                (int) videoDurationSeconds / 60,
                (int) videoDurationSeconds % 60);
        dialog.setOnDismissListener(new DurationDialog.OnDurationListener() {
            @Override
            public void onDurationSelected(int minute, int second) {
                // The total is recomputed from the dialog's parts, so 2 min 5 s is stored as 125
                // s.
                videoDurationSeconds = minute * 60 + second;
                videoTimeItem.getContentTextView().setText(ResourceUtil.getFormattedString(
                        R.string.onekey_execute_mdb_video_long, minute, second));
            }
        });
        dialog.show(getSupportFragmentManager(), "SceneMdbExecuteActivity");
    }

    private void showModeDurationPicker() {
        SavingTimeDialog dialog = SavingTimeDialog.newInstance(modeDurationSeconds);
        dialog.setOnDismissListener(new SavingTimeDialog.OnSavingTimeListener() {
            @Override
            public void onTimeSelected(long totalSeconds) {
                // The text uses the same day, hour and minute split as loadSceneInstructions.
                modeDurationSeconds = totalSeconds;
                modeTimeItem.getContentTextView().setText(ResourceUtil.getFormattedString(
                        R.string.onekey_execute_mdb_mode_long,
                        (int) (totalSeconds / (24 * 3600)),
                        (int) (totalSeconds % (24 * 3600) / 3600),
                        (int) (totalSeconds % 3600 / 60)));
            }
        });
        dialog.show(getSupportFragmentManager(), "SceneMdbExecuteActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the voice picker is used; a cancel or null data keeps the
        // previous id and name.
        if (requestCode == 1011 && resultCode == RESULT_OK) {
            if (data != null) {
                // These keys match the extras that the voice picker puts in its result.
                voiceId = data.getLongExtra("select_id", 0);
                voiceName = data.getStringExtra("select_name");
                voiceSelectItem.getContentTextView().setText(voiceName);
            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen keeps its logic inside the activity and has no presenter.
        return null;
    }
}
