/*
 * Records a voice clip from the microphone, shows its waveform and an elapsed-time scale, plays it
 * back, and after the user names it, renames the file and uploads it for the device given in the
 * intent. A record tap goes through checkPermissionAndRecord and toggleRecording to startRecording
 * and the recordTimer loop, and stopRecording ends both. VoiceRecorder writes to one fixed file in
 * MdbPaths.recordDir, which createVoiceData describes. Save runs showRenameDialog, then
 * renameVoice, renameFile and uploadVoice. The recording, playing and reachedLimit flags decide
 * which buttons act. Playback state comes back through playbackListener, which is registered with
 * VoiceManager in initDevice and removed in onDestroy.
 */
package com.cydalin.ui.mdb.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.listener.VoicePlayerListener;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.AppBootstrap;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.dialog.ModifyNameDialog;
import com.cydalin.ui.mdb.constant.MdbPaths;
import com.cydalin.ui.mdb.controller.VoiceRecorder;
import com.cydalin.ui.mdb.util.MdbHelper;
import com.cydalin.ui.mdb.view.TimerShaft;
import com.cydalin.ui.mdb.view.VoiceSurfaceView;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.util.ScreenMetrics;

import java.io.File;

public class MdbRecordVoiceActivity extends BaseSpotmauActivity implements View.OnClickListener {

    private String deviceId;
    private VoiceSurfaceView waveView; // 录音波形
    private int bufferSize;
    private AudioRecord audioRecord; // 音频源
    private VoiceRecorder voiceRecorder;
    private Button playButton, recordButton; // 播放和录制按钮
    private int screenWidth;
    private boolean playing;
    private DisplayMetrics displayMetrics;
    private Context context;
    private TextView timeText;
    private TimerShaft timerShaft;
    private CustomTitlebar titlebar;
    // 录制的时间
    private int recordedSeconds = 0;
    /**
     * Created when the activity is constructed, so recordTimer runs on the UI thread and can
     * update views directly.
     */
    private Handler handler = new Handler();
    private VoiceManager voiceManager;
    private boolean recording = false;// 是否正在录制
    /**
     * Interval between recordTimer ticks. Each tick adds one to recordedSeconds, so at 100 ms the
     * counter advances ten times per second.
     */
    private int tickDelay = 100;// 单位毫秒
    /**
     * Set only when the counter reaches its limit and not cleared anywhere here, so once set,
     * toggleRecording refuses any new recording for the rest of this activity's life.
     */
    private boolean reachedLimit = false;// 是否达到录制上限
    private ProgressDialogHelper loadingDialog;

    /**
     * Repeating tick that advances the counter and the time scale while recording, and forces a
     * stop at the limit.
     */
    private Runnable recordTimer = new Runnable() {

        @Override
        public void run() {

            // A tick may already be queued when stopRecording runs, or be reposted by the limit
            // branch below; this check ends the loop without rescheduling.
            if (!recording) {

                handler.removeCallbacks(this);
                return;
            }

            recordedSeconds++;
            timerShaft.scrollToPosition(recordedSeconds);
            // With tickDelay at 100, 590 ticks is about 59 seconds of recording.
            // voiceRecorder.stop is called here and again inside stopRecording.
            if (recordedSeconds >= 590) {
                voiceRecorder.stop();
                stopRecording();
                reachedLimit = true;
            }
            // Reposted even after the limit branch; the next run then sees recording false and
            // exits at the top.
            handler.postDelayed(recordTimer, tickDelay);
        }
    };

    /**
     * Receives playback updates from VoiceManager and keeps the playing flag and the play button
     * icon in step with them.
     */
    private VoicePlayerListener playbackListener = new VoicePlayerListener() {

        @Override
        public void onProgressChanged(VoiceData voiceData, int progress) {

        }

        @Override
        public void onStatusChanged(VoiceData voiceData, int status) {

            // A status of -1 shows an error toast and resets the button. Status 1 shows the pause
            // icon, and 2 or 3 return to the play icon. Any other status is ignored.
            if (status != -1) {
                switch (status) {
                    case 1:
                        // 播放中
                        Logs.debug("MdbRecordVoiceActivity", "STATUS_PLAYING-->" + status);
                        playing = true;
                        playButton.setBackgroundResource(R.drawable.voice_pause_selector);
                        break;
                    case 2:
                    case 3:
                        playButton.setBackgroundResource(R.drawable.voice_play_selector);
                        playing = false;
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtils.showLong(AppBootstrap.getInstance().getAppContext(), R.string.file_play_error);
                playButton.setBackgroundResource(R.drawable.voice_play_selector);
                playing = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set before initDevice, which uses it to reach the window service.
        this.context = this;
        initDevice();
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_record_voice;
    }

    @Override
    public BasePresenter getPresenter() {

        return null;
    }

    @Override
    public void initData() {

        // The title bar's right text button acts as the save action.
        titlebar = (CustomTitlebar) findViewById(R.id.tb_voice_manager);
        titlebar.showTitleAndRight(getString(R.string.mdb_record_voice), getString(R.string.str_gobal_save));

        titlebar.setButtonOnClickCallback(new CustomTitlebar.OnButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {

                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // Save is ignored while this activity or the recorder itself reports
                        // recording, so the file is not taken while it may still be written.
                        if (recording) {
                            return;
                        }

                        if (voiceRecorder.recording) {
                            return;
                        }

                        // Checks the fixed recording path, not a renamed one.
                        VoiceData voiceData = createVoiceData();
                        if (!fileExists(voiceData.getUrl())) {
                            showError(getString(R.string.file_not_exists));
                            return;
                        }

                        showRenameDialog();
                        break;
                }

            }
        });

        RelativeLayout timeLayout = (RelativeLayout) findViewById(R.id.record_voice);
        timeText = (TextView) findViewById(R.id.tv);
        // The time scale is built in code around the time text view and placed below the title bar
        // with a 10 dp top margin.
        timerShaft = new TimerShaft(this, timeText);
        timeLayout.addView(timerShaft);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(timerShaft.getLayoutParams());
        params.setMargins(0, ScreenMetrics.dpToPxScaled(10), 0, 0);
        params.addRule(RelativeLayout.BELOW, R.id.tb_voice_manager);
        timerShaft.setLayoutParams(params);

        waveView = (VoiceSurfaceView) findViewById(R.id.wavesfv);
        // The wave view is 295 dp high and sits 34 dp below the title bar. Its height later sets
        // the recorder's start offset.
        waveView.setLine_off(ScreenMetrics.dpToPxScaled(42));

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenMetrics.dpToPxScaled(295));
        params.setMargins(0, ScreenMetrics.dpToPxScaled(34), 0, 0);
        params.addRule(RelativeLayout.BELOW, R.id.tb_voice_manager);
        waveView.setLayoutParams(params);

        playButton = (Button) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        recordButton = (Button) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(this);

        // Playback stays off until stopRecording enables it after a recording.
        playButton.setEnabled(false);

        // Clears leftover record files, the scale and the counter. updateSaveButton then enables
        // save only if the fixed file still exists.
        resetRecorder();
        updateSaveButton();
    }

    /**
     * Enables the save button exactly when the fixed recording file exists on disk.
     */
    private void updateSaveButton() {

        VoiceData voiceData = createVoiceData();
        boolean exist = fileExists(voiceData.getUrl());
        titlebar.setRightEnable(exist);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Redraws the scale at the current count when the screen returns to the foreground.
        timerShaft.setResumeStatus(recordedSeconds);
    }

    /**
     * Reads the "device_id" extra and finishes early if that device is not an MdbDevice. In that
     * case loadingDialog and voiceManager stay null, which is why onDestroy checks voiceManager.
     */
    private void initDevice() {

        // 获取设备id
        deviceId = getIntent().getStringExtra("device_id");

        // 检测设备类型
        if (!(DeviceCenter.getInstance().getDevice(deviceId) instanceof MdbDevice)) {
            finish();
            return;
        }

        loadingDialog = new ProgressDialogHelper(this);
        // 获取屏幕宽度
        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen's short side, for example 1080 gives 540. It is later passed to the
        // recorder as its right margin.
        screenWidth = (ScreenMetrics.shortSide) / 2;

        voiceManager = VoiceManager.getInstance();
        voiceManager.addPlaybackListener(playbackListener);
    }

    /**
     * Opens the microphone at 16000 Hz mono, using the platform's minimum buffer for that rate at
     * 16-bit PCM. toggleRecording creates it lazily once, it is reused across recordings, and
     * onDestroy releases it.
     */
    public void createAudioRecord() {

        bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_DEFAULT, bufferSize);
    }

    /**
     * Creates the recorder if needed, sets its start offset to half the wave view height, and
     * starts writing under the literal name into MdbPaths.recordDir. That is the same path
     * createVoiceData builds. The callback consumes every message without acting on it.
     */
    private void startRecording() {

        // 开始录制
        if (voiceRecorder == null) {
            voiceRecorder = new VoiceRecorder();
        }

        voiceRecorder.startOffset = waveView.getHeight() / 2;
        voiceRecorder.rightMargin = screenWidth;
        voiceRecorder.start(audioRecord, bufferSize, waveView, "10000001", MdbPaths.recordDir, new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
    }

    /**
     * Does nothing if the fixed file is missing. Otherwise it marks playing before VoiceManager
     * reports, and playbackListener later corrects the flag.
     */
    private void playRecording() {
        VoiceData voiceData = createVoiceData();
        if (!fileExists(voiceData.getUrl())) {
            return;
        }
        playing = true;
        this.voiceManager.playVoice(voiceData);
    }

    /**
     * Returns true for any existing path, including a directory.
     */
    private boolean fileExists(String path) {

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Uploads the clip as "wav" under its current name. The loading dialog is cancelled on every
     * result, success or not.
     */
    private void uploadVoice(final VoiceData voiceData) {
        loadingDialog.show(getString(R.string.mdb_add_voice_uploading));

        voiceManager.uploadVoice(deviceId, voiceData.getName(), "wav", voiceData.getUrl(), new ResultCallback<VoiceData>() {
            @Override
            public void onResultCallback(int code, VoiceData result) {

                handleResult(code, result);
            }

            public void handleResult(int code, VoiceData resultVoiceData) {

                loadingDialog.cancel();
                // On a non-200 code only a toast is shown; the renamed file stays on disk and the
                // screen stays open.
                if (code != 200) {
                    ToastUtils.showLong(context, R.string.mdb_voice_music_error);
                } else {
                    ToastUtils.showLong(context, R.string.mdb_voice_music_success);
                    // On success, deletes the renamed local file and the recorder's files, opens
                    // the voice manager for the same device, and closes this screen.
                    String path = voiceData.getUrl();

                    File file = new File(path);
                    file.delete();

                    if (voiceRecorder != null) {
                        voiceRecorder.deleteRecordFiles();
                    }

                    Logs.debug("MdbRecordVoiceActivity", "addVoiceData" + "---status------->" + code);

                    ActivityLauncher.openMdbVoiceManager(MdbRecordVoiceActivity.this, deviceId);

                    finish();
                }
            }
        });
    }

    /**
     * Builds a fresh descriptor for the fixed recording file on each call. Name and id come from
     * the same literal, so the id is 10000001. It does not follow renames; renameFile updates only
     * its own copy.
     */
    private VoiceData createVoiceData() {
        String newPath = new File(MdbPaths.recordDir + "10000001" + ".wav").getAbsolutePath();
        VoiceData voiceData = new VoiceData();
        voiceData.setUrl(newPath);
        voiceData.setName("10000001");
        voiceData.setFormat("wav");
        voiceData.setId(Long.parseLong("10000001"));

        return voiceData;
    }

    /**
     * Creates the recorder if needed, deletes its files, and resets the scale and counter.
     * reachedLimit is left as it is.
     */
    private void resetRecorder() {

        if (voiceRecorder == null) {
            voiceRecorder = new VoiceRecorder();
        }

        this.voiceRecorder.deleteRecordFiles();

        timerShaft.reset();
        recordedSeconds = 0;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_play:

                // Stops through voiceManager.stopRecording and restores the play icon at once,
                // without waiting for the listener.
                if (playing) {
                    playing = false;
                    voiceManager.stopRecording();
                    playButton.setBackgroundResource(R.drawable.voice_play_selector);
                } else {
                    playRecording();
                    playButton.setBackgroundResource(R.drawable.voice_pause_selector);
                }

                break;
            case R.id.btn_record:
                checkPermissionAndRecord();
                break;
        }
    }

    /**
     * Refuses after the limit or while playing; otherwise starts or stops. Starting creates the
     * AudioRecord once, starts the recorder and timer, and disables playback.
     */
    private void toggleRecording() {

        if (reachedLimit) {
            ToastUtils.showLong(context, R.string.mdb_record_voice_to_long);
            return;
        }

        if (playing) {
            return;
        }

        if (!recording) {
            if (audioRecord == null) {
                createAudioRecord();
            }

            startRecording();
            handler.post(recordTimer);

            recording = true;
            recordButton.setBackgroundResource(R.drawable.magement_voice_recordingstop);
            playButton.setEnabled(false);
            playButton.setBackgroundResource(R.drawable.voice_play_selector);
        } else {

            stopRecording();
        }
    }

    /**
     * Also reached from onPause and from the limit branch of recordTimer, even when nothing is
     * recording. It re-enables playback and refreshes the save button from the file on disk.
     */
    private void stopRecording() {

        voiceRecorder.stop();
        handler.removeCallbacks(recordTimer);

        recording = false;
        recordButton.setBackgroundResource(R.drawable.magement_voice_recordingplay);
        playButton.setBackgroundResource(R.drawable.voice_play_selector);
        playButton.setEnabled(true);
        updateSaveButton();
    }

    /**
     * True while a RECORD_AUDIO request is pending, so repeated taps do not stack request dialogs;
     * onRequestPermissionsResult clears it.
     */
    boolean permissionRequested = false;

    /**
     * On API 23 and later, a missing permission triggers a request and returns. The tap does not
     * start recording, so after granting the user must tap again.
     */
    private void checkPermissionAndRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (permissionRequested) return;
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                return;
            }
        }

        toggleRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            permissionRequested = false;
            // An empty result array, as from a cancelled request, is treated as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                com.cydalin.common.view.ToastUtils.showShort(context, R.string.ipc_tip_record_audio_permission);
            }
        }
    }

    /**
     * 弹出修改名字对话框
     */
    private void showRenameDialog() {
        ModifyNameDialog dialog = new ModifyNameDialog(this, getString(R.string.voice_modify_name_title),
                getString(R.string.mdb_record_voice), "", 10);
        dialog.setCallback(new ModifyNameDialog.OnModifyListener() {

            @Override
            public void onModify(String name) {

                renameVoice(name);
            }

        });
        dialog.show();
    }

    /**
     * Rejects an empty name, and a name MdbHelper.hasVoiceName already knows, redrawing the scale
     * in that case. Otherwise the target becomes recordDir + name + ".wav"; for example "door"
     * gives recordDir + "door.wav".
     */
    private void renameVoice(String name) {

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showLong(context, R.string.file_not_empty);
            return;
        }

        if (MdbHelper.hasVoiceName(name)) {
            timerShaft.setResumeStatus(recordedSeconds);
            ToastUtils.showLong(context, R.string.file_hava_exists);
            return;
        }

        String newPath = new File(MdbPaths.recordDir + name + ".wav").getAbsolutePath();

        renameFile(createVoiceData(), newPath);
    }

    /**
     * The source must be an existing regular file and the target must not exist. On success the
     * descriptor's url and name are updated ("door.wav" becomes "door") and the clip is uploaded.
     * A failed rename is only logged.
     */
    private void renameFile(VoiceData voiceData, String newPath) {

        String path = voiceData.getUrl();
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            Logs.error("RenameVoiceDialog", "File does not exist: " + path);
            return;
        }

        File newFile = new File(newPath);
        if (newFile.exists()) {
            Logs.error("RenameVoiceDialog", "newFile does not exist: " + path);
            ToastUtils.showLong(context, R.string.file_hava_exists);
            return;
        }

        if (file.renameTo(newFile)) {
            Logs.debug("RenameVoiceDialog", "File does not exist: " + path);
            voiceData.setUrl(newFile.getAbsolutePath());
            voiceData.setName(newFile.getName().replace(".wav", ""));
            //  添加数据
            uploadVoice(voiceData);
        } else {
            Logs.error("RenameVoiceDialog", "File does not exist: " + path);
        }
    }

    /**
     * Stops playback and recording when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {

        super.onPause();

        voiceManager.stopRecording();
        stopRecording();
    }

    /**
     * Stops and drops the recorder, cancels pending timer ticks, releases the microphone, and
     * unregisters the playback listener if one was registered.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        voiceRecorder.stop();
        voiceRecorder = null;
        handler.removeCallbacks(recordTimer);
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }

        if (voiceManager != null) {
            voiceManager.removePlaybackListener(playbackListener);
        }
    }

}
