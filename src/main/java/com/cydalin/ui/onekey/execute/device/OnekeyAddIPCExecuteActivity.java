/*
 * Edits which camera actions the current scene runs for one IPC device: image capture, video
 * recording, open, close and alert. Each action's selection state is held only in the visibility
 * of its check icon. refreshInstructions sets the icons from the instructions already stored,
 * onClick toggles them under exclusion rules, updateButtonStates greys out rows that cannot be
 * combined, and saveInstructions turns the visible icons back into instructions. The video
 * duration comes either from the stored payload or from OnekeyIPCRecordTimeActivity through
 * request code 1001. Finish saves the choices and closes the screen, while the left button closes
 * without saving.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.TimeReqPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.smartctrl.scene.SceneUIUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class OnekeyAddIPCExecuteActivity extends BaseSpotmauActivity implements View.OnClickListener {
    private CustomTitlebar titleBar;
    private LinearLayout captureImgLayout;
    private ImageView captureImgIcon;
    private LinearLayout captureVideoLayout;
    private ImageView captureVideoIcon;
    private LinearLayout recordLayout;
    private LinearLayout openLayout;
    private ImageView openIcon;
    private LinearLayout closeLayout;
    private ImageView closeIcon;
    private LinearLayout alertLayout;
    private ImageView alertIcon;
    private TextView captureImgText;
    private TextView captureVideoText;
    private TextView openText;
    private TextView closeText;
    private TextView alertText;
    private TextView recordText;
    private TextView timeText;

    /**
     * Stays null when loadDevice rejects the device; onCreate checks this before anything touches
     * the scene.
     */
    private IpcDevice ipcDevice;
    /**
     * Video duration in seconds, placed in the video instruction's payload. It is 0 until set, and
     * once setRecordTime runs it holds at least 10.
     */
    private long recordTime;

    /**
     * Read in refreshInstructions and written back in saveInstructions, so a save depends on
     * refreshInstructions having run.
     */
    private ControlScene scene;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_addipcexecute;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_addipcexecute_titlebar);
        titleBar.showTitleAndRight("", ResourceUtil.getString(R.string.str_gobal_finish));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (type == CustomTitlebar.ButtonType.RighttvBtn) {
                    // saveInstructions finishes the screen itself, except when it stops early for
                    // a missing video duration, in which case the screen stays open.
                    saveInstructions();
                }
            }
        });
        captureImgLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_capimg);
        captureImgIcon = (ImageView) findViewById(R.id.iv_addipcexecute_capimg);
        captureVideoLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_capvideo);
        captureVideoIcon = (ImageView) findViewById(R.id.iv_addipcexecute_capvideo);
        recordLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_record);
        openLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_open);
        openIcon = (ImageView) findViewById(R.id.iv_addipcexecute_open);
        closeLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_close);
        closeIcon = (ImageView) findViewById(R.id.iv_addipcexecute_close);
        alertLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_alert);
        alertIcon = (ImageView) findViewById(R.id.iv_addipcexecute_alert);
        captureImgText = (TextView) findViewById(R.id.tv_addipcexecute_capimg);
        captureVideoText = (TextView) findViewById(R.id.tv_addipcexecute_capvideo);
        recordText = (TextView) findViewById(R.id.tv_addipcexecute_record);
        openText = (TextView) findViewById(R.id.tv_addipcexecute_open);
        closeText = (TextView) findViewById(R.id.tv_addipcexecute_close);
        alertText = (TextView) findViewById(R.id.tv_addipcexecute_alert);
        timeText = (TextView) findViewById(R.id.tv_addipcexecute_time);

        alertLayout.setOnClickListener(this);
        openLayout.setOnClickListener(this);
        captureImgLayout.setOnClickListener(this);
        captureVideoLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    private void loadDevice() {
        // A missing or non-IPC device shows an error and finishes, which leaves ipcDevice null for
        // onCreate to detect.
        String deviceId = getIntent().getStringExtra("device_id");
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device == null || !(device instanceof IpcDevice)) {
            showError(ResourceUtil.getString(R.string.global_invalid_device));
            finish();
            return;
        }

        ipcDevice = (IpcDevice) device;

        titleBar.setTitleTxt(ipcDevice.name);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevice();
        // finish() does not end onCreate, so this check stops refreshInstructions from using a
        // device that was never loaded.
        if (ipcDevice == null) {
            return;
        }
        refreshInstructions();
    }

    private void refreshInstructions() {
        // Both requests pass a null callback, so nothing here waits for or reads the replies.
        ipcDevice.queryRealTimeStatusPayloadNow(null);

        ipcDevice.reqGetAttrs(new String[]{"sd_total_cap"}, null);

        scene = SceneManager.getInstance().getCurrentScene();
        List<Instruction> instructions = scene.getInstructionsBy(ipcDevice.id);

        for (Instruction instruction : instructions) {
            // Each action has a legacy form and a V3 form, and both forms mark the same icon, so
            // either stored form restores the selection.
            SceneExecute.IpcExecute execute = SceneExecute.IpcExecute.getIpcExecute(instruction.action, instruction.payload);
            if (SceneExecute.IpcExecute.CAPT_IMG_V3 == execute
                    || SceneExecute.IpcExecute.CAPT_IMG == execute) {
                captureImgIcon.setVisibility(View.VISIBLE);
            } else if (SceneExecute.IpcExecute.CAPT_VIDEO_V3 == execute
                    || SceneExecute.IpcExecute.CAPT_VIDEO == execute) {
                captureVideoIcon.setVisibility(View.VISIBLE);
                // The stored video payload carries the duration; a null parse result leaves
                // recordTime unchanged.
                TimeReqPayload payload = JsonUtils.fromJson(instruction.payload, TimeReqPayload.class);
                if (payload != null) {
                    setRecordTime(payload.time);
                }

            } else if (SceneExecute.IpcExecute.Alert_V3 == execute
                    || SceneExecute.IpcExecute.Alert == execute) {
                alertIcon.setVisibility(View.VISIBLE);
            } else if (SceneExecute.IpcExecute.OPEN_V3 == execute
                    || SceneExecute.IpcExecute.OPEN == execute) {
                openIcon.setVisibility(View.VISIBLE);
            } else if (SceneExecute.IpcExecute.CLOSE_V3 == execute
                    || SceneExecute.IpcExecute.CLOSE == execute) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }

        // recordTime is still 0 when no video instruction supplied a duration, so the label falls
        // back to 10 seconds.
        if (recordTime <= 0) {
            setRecordTime(10);
        }

        updateButtonStates();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_addipcexecute_capimg:
                // Image capture, video and alert cannot be combined with open or close. While
                // either of those is selected the click is ignored and returns before
                // updateButtonStates.
                if (openIcon.getVisibility() == View.VISIBLE
                        || closeIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                // A failed capability check shows a toast and breaks out. The icon keeps its
                // state, but the button states are still refreshed.
                if(!checkCapability(true)){
                    break;
                }
                captureImgIcon.setVisibility(captureImgIcon.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_addipcexecute_capvideo:
                if (openIcon.getVisibility() == View.VISIBLE
                        || closeIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                if(!checkCapability(false)){
                    break;
                }
                captureVideoIcon.setVisibility(captureVideoIcon.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_addipcexecute_open:
                // Open and close are refused while any capture or alert action is selected.
                if (captureImgIcon.getVisibility() == View.VISIBLE
                        || captureVideoIcon.getVisibility() == View.VISIBLE
                        || alertIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Open and close exclude each other: selecting one hides the other, and clicking
                // the one already selected clears it.
                if (openIcon.getVisibility() == View.VISIBLE) {
                    openIcon.setVisibility(View.GONE);
                } else {
                    openIcon.setVisibility(View.VISIBLE);
                    closeIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_addipcexecute_close:
                if (captureImgIcon.getVisibility() == View.VISIBLE
                        || captureVideoIcon.getVisibility() == View.VISIBLE
                        || alertIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (closeIcon.getVisibility() == View.VISIBLE) {
                    closeIcon.setVisibility(View.GONE);
                } else {
                    closeIcon.setVisibility(View.VISIBLE);
                    openIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_addipcexecute_alert:
                if (openIcon.getVisibility() == View.VISIBLE
                        || closeIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                alertIcon.setVisibility(alertIcon.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_addipcexecute_record:
                // A duration only applies to video, so this row needs the video icon to be shown
                // first.
                if (captureVideoIcon.getVisibility() != View.VISIBLE) {
                    showError("请先选择录像才能设置录像时长");
                    return;
                }
                if(!checkCapability(false)){
                    break;
                }
                // The current duration is handed to the picker; the chosen value comes back in
                // onActivityResult.
                openRecordTimeActivity();
                break;
        }

        updateButtonStates();
    }

    // Checks that the device is online and able to store captures
    private boolean checkCapability(boolean isCapture){
        if ( ! ipcDevice.isRemoteConnected() ) {
            ToastUtils.showShort(this, ResourceUtil.getString(R.string.device_offline));
            return false;
        }

        // Devices that are not a CameraDevice need deviceInfo to be loaded. isCapture picks the
        // image or the video wording of each message.
        if( ! ( ipcDevice instanceof CameraDevice ) && ipcDevice.deviceInfo == null  ){
            ToastUtils.showShort(this, ResourceUtil.getString( isCapture ? R.string.scene_ipc_cap_error: R.string.scene_ipc_video_error));
            return false;
        }

        // && binds tighter than ||, so this fails for a non-CameraDevice whose getVolume() is not
        // positive, or for a CameraDevice without an SD card.
        if ( ! ( ipcDevice instanceof CameraDevice ) && ipcDevice.getVolume() <= 0
                || ipcDevice instanceof CameraDevice && ! ipcDevice.hasSdCard() ){
            ToastUtils.showShort(this, ResourceUtil.getString(isCapture ? R.string.scene_ipc_cap_sd: R.string.scene_ipc_video_sd));
            return false;
        }

        return true;
    }

    private void openRecordTimeActivity() {
        Intent intent = new Intent(this, OnekeyIPCRecordTimeActivity.class);
        intent.putExtra("time", recordTime);
        // onActivityResult matches 1001 to read the returned duration.
        startActivityForResult(intent, 1001);
    }

    /**
     * There are three cases. Any capture or alert selection disables open and close. An open or
     * close selection disables every other row. With nothing selected, every row is enabled except
     * the duration row.
     */
    private void updateButtonStates() {
        if (captureImgIcon.getVisibility() == View.VISIBLE
                || captureVideoIcon.getVisibility() == View.VISIBLE
                || alertIcon.getVisibility() == View.VISIBLE) {
            openLayout.setEnabled(false);
            closeLayout.setEnabled(false);
            openText.setEnabled(false);
            closeText.setEnabled(false);

            // In the first case the duration row is enabled only while the video icon is shown.
            if (captureVideoIcon.getVisibility() != View.VISIBLE){
                recordLayout.setEnabled(false);
                recordText.setEnabled(false);
                timeText.setEnabled(false);
            }else{
                recordLayout.setEnabled(true);
                recordText.setEnabled(true);
                timeText.setEnabled(true);
            }
        } else if (openIcon.getVisibility() == View.VISIBLE
                || closeIcon.getVisibility() == View.VISIBLE) {
            // The open and close rows are not changed in this case.
            captureImgLayout.setEnabled(false);
            captureVideoLayout.setEnabled(false);
            recordLayout.setEnabled(false);
            alertLayout.setEnabled(false);
            timeText.setEnabled(false);
            recordText.setEnabled(false);
            alertText.setEnabled(false);
            captureImgText.setEnabled(false);
            captureVideoText.setEnabled(false);
        } else {
            openLayout.setEnabled(true);
            openText.setEnabled(true);
            closeLayout.setEnabled(true);
            closeText.setEnabled(true);
            captureImgLayout.setEnabled(true);
            captureImgText.setEnabled(true);
            captureVideoLayout.setEnabled(true);
            captureVideoText.setEnabled(true);
            recordLayout.setEnabled(false);
            timeText.setEnabled(false);
            recordText.setEnabled(false);
            alertLayout.setEnabled(true);
            alertText.setEnabled(true);
        }
    }

    private void saveInstructions() {
        // A fresh list replaces every instruction this device had in the scene, built in the order
        // image, video, open, close, alert.
        List<Instruction> newInstructions = new ArrayList<>();

        if (this.captureImgIcon.getVisibility() == View.VISIBLE) {
            // A CameraDevice gets the V3 form of each action; other IPC devices get the legacy
            // form.
            newInstructions.add(buildInstruction(0, ipcDevice instanceof CameraDevice ? SceneExecute.IpcExecute.CAPT_IMG_V3 : SceneExecute.IpcExecute.CAPT_IMG));
        }
        if (this.captureVideoIcon.getVisibility() == View.VISIBLE) {
            // Stops without saving or finishing if no duration is set.
            if (this.recordTime <= 0) {
                showError("请设置录像时长");
                return;
            }
            newInstructions.add(buildInstruction(this.recordTime, ipcDevice instanceof CameraDevice ? SceneExecute.IpcExecute.CAPT_VIDEO_V3 : SceneExecute.IpcExecute.CAPT_VIDEO));
        }
        if (this.openIcon.getVisibility() == View.VISIBLE) {
            newInstructions.add(buildInstruction(0, ipcDevice instanceof CameraDevice ? SceneExecute.IpcExecute.OPEN_V3 : SceneExecute.IpcExecute.OPEN));
        }
        if (this.closeIcon.getVisibility() == View.VISIBLE) {
            newInstructions.add(buildInstruction(0, ipcDevice instanceof CameraDevice ? SceneExecute.IpcExecute.CLOSE_V3 : SceneExecute.IpcExecute.CLOSE));
        }
        if (this.alertIcon.getVisibility() == View.VISIBLE) {
            newInstructions.add(buildInstruction(0, ipcDevice instanceof CameraDevice ? SceneExecute.IpcExecute.Alert_V3 : SceneExecute.IpcExecute.Alert));
        }

        // With nothing selected, the device's instructions are removed from the scene instead of
        // being stored as an empty list.
        if (!newInstructions.isEmpty()) {
            scene.updateInstructions(ipcDevice.id, newInstructions);
        } else {
            scene.removeInstructionsBy(ipcDevice.id);
        }

        SceneManager.getInstance().setCurrentScene(scene);

        finish();
    }

    private Instruction buildInstruction(long recordTime, SceneExecute.IpcExecute ctrlCmd) {
        Instruction oldInstruction = new Instruction();
        oldInstruction.dev_id = ipcDevice.id;
        oldInstruction.action = ctrlCmd.action;
        // recordTime is 0 for every action except video, and getPayload builds the payload from
        // it. type is set to 2 on every instruction built here.
        oldInstruction.payload = ctrlCmd.getPayload(recordTime);
        oldInstruction.type = 2;
        return oldInstruction;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 1001 that carry data are applied, so a cancelled picker leaves
        // the duration as it was.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            // Falls back to -1 when the extra is missing, which setRecordTime then stores as 10.
            long time = data.getLongExtra("time", -1);
            setRecordTime(time);
        }
    }

    // Stored duration is at least 10 seconds
    private void setRecordTime(long time) {
        recordTime = time >= 10 ? time : 10;

        // The label shows the stored value, not the one passed. Passing 5 stores 10 and
        // formats 10.
        timeText.setText(SceneUIUtils.formatDuration(recordTime));
    }
}
