/*
 * Test screen with eight buttons, each sending one request to the IPC device named by the
 * "deviceId" intent extra and only logging the status code and result it gets back. The
 * "video_file" extra supplies the file name for the record query and the capacity query. ipc stays
 * null unless the looked-up device is a BaseIPC. The record query needs only a BaseIPC, while the
 * other seven buttons also require the IpcDevice subtype. So with no device, every button only
 * logs or does nothing.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CapacityResPayload;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackResult;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.BaseSpotmauActivity;

public class TestSpIpc extends BaseSpotmauActivity implements View.OnClickListener{

    /**
     * 视频文件
     */
    String videoFile;
    /**
     * 设备id
     */
    String deviceId;
    /**
     * Set only when the device from DeviceCenter is a BaseIPC. Because instanceof is false for
     * null, a null ipc also skips every IpcDevice branch.
     */
    BaseIPC ipc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two loaders read separate extras, so their order does not matter; each calls
        // getIntent on its own.
        loadDevice();

        loadVideoFile();
    }

    private void loadDevice(){
        Intent intent = getIntent();
        if(intent != null){
            deviceId = intent.getStringExtra("deviceId");
            // An empty or missing id skips the DeviceCenter lookup, leaving ipc null.
            if(!TextUtils.isEmpty(deviceId)){
                DeviceBase dev = DeviceCenter.getInstance().getDevice(deviceId);
                if(dev instanceof BaseIPC){
                    ipc = (BaseIPC) dev;
                }
            }
        }

        Logs.debug("TestSpIpc", "mDevId=" + deviceId);
    }

    private void loadVideoFile(){
        Intent intent = getIntent();
        if(intent != null){
            // Stays null when the extra is absent, and is then passed on as null to queryRecords
            // and inside the queryCapacity array.
            videoFile = intent.getStringExtra("video_file");
        }

        Logs.debug("TestSpIpc", "initFile=" + videoFile);
    }

    Button viewPlaybackButton;
    Button pausePlaybackButton;
    Button stopPlaybackButton;
    Button continuePlaybackButton;
    Button deleteButton;
    Button captureRecordButton;
    Button captureImageButton;
    Button skipPlaybackButton;

    @Override
    public void initData() {
        // All eight buttons share this activity as their listener; onClick tells them apart by
        // view id.
        viewPlaybackButton = (Button) findViewById(R.id.test_view_playback);
        viewPlaybackButton.setOnClickListener(this);

        pausePlaybackButton = (Button) findViewById(R.id.test_pause_playback);
        pausePlaybackButton.setOnClickListener(this);

        stopPlaybackButton = (Button) findViewById(R.id.test_stop_playback);
        stopPlaybackButton.setOnClickListener(this);

        continuePlaybackButton = (Button) findViewById(R.id.test_cont_playback);
        continuePlaybackButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.test_del);
        deleteButton.setOnClickListener(this);

        captureRecordButton = (Button) findViewById(R.id.test_captrue_record);
        captureRecordButton.setOnClickListener(this);

        captureImageButton = (Button) findViewById(R.id.test_captrue_img);
        captureImageButton.setOnClickListener(this);

        skipPlaybackButton = (Button) findViewById(R.id.test_skip_playback);
        skipPlaybackButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_spipc;
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen gives no presenter to the base class.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_view_playback:
                if (ipc == null) break;
                // Queries records for videoFile, with 1 as the second argument; the callback logs
                // the status code and result.
                ipc.queryRecords(videoFile, 1, new ResultCallback<VideoPlaybackResult>() {
                    @Override
                    public void onResultCallback(int i, VideoPlaybackResult videoPlaybackResult) {
                        handleResult(i, videoPlaybackResult);
                    }

                    // handleResult here and in the other callbacks is called only from
                    // onResultCallback and only logs.
                    public void handleResult(int i, VideoPlaybackResult videoPlaybackResult) {
                        Logs.debug("TestSpIpc", "reqViewVideoPlayback:status=" + i + " data=" + videoPlaybackResult);
                    }
                });
                break;
            case R.id.test_pause_playback:
                Logs.debug("TestSpIpc", "reqPauseViewVideoPlayback...");
                // Pause, stop and continue each take a Boolean callback that logs only the status
                // code, not the Boolean.
                if (ipc instanceof IpcDevice) {
                    ((IpcDevice)ipc).requestPauseVideoPlayback(new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean aBoolean) {
                            handleResult(i, aBoolean);
                        }

                        public void handleResult(int i, Boolean result) {
                            Logs.debug("TestSpIpc", "reqPauseViewVideoPlayback:status=" + i);
                        }
                    });
                }
                break;
            case R.id.test_stop_playback:
                Logs.debug("TestSpIpc", "reqStopViewVideoPlayback...");
                if (ipc instanceof IpcDevice) {
                    ((IpcDevice)ipc).requestStopVideoPlayback(new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean aBoolean) {
                            handleResult(i, aBoolean);
                        }

                        public void handleResult(int i, Boolean result) {
                            Logs.debug("TestSpIpc", "reqStopViewVideoPlayback:status=" + i);
                        }
                    });
                }
                break;
            case R.id.test_cont_playback:
                Logs.debug("TestSpIpc", "reqContinueViewVideoPlayback...");
                if(ipc instanceof IpcDevice){
                    ((IpcDevice)ipc).requestContinueVideoPlayback(new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean aBoolean) {
                            handleResult(i, aBoolean);
                        }

                        public void handleResult(int i, Boolean result) {
                            Logs.debug("TestSpIpc", "reqContinueViewVideoPlayback:status=" + i);
                        }
                    });
                }
                break;
            case R.id.test_del:
                Logs.debug("TestSpIpc", "reqDeleteVideos...");
                // The delete button sends queryCapacity with a one-element array holding videoFile
                // and logs the status and payload.
                if(ipc instanceof IpcDevice){
                    ((IpcDevice)ipc).queryCapacity(new String[]{videoFile}, new ResultCallback<CapacityResPayload>() {
                        @Override
                        public void onResultCallback(int i, CapacityResPayload capacityResPayload) {
                            handleResult(i, capacityResPayload);
                        }

                        public void handleResult(int i, CapacityResPayload result) {
                            Logs.debug("TestSpIpc", "reqDeleteVideos:status=" + i + " data=" + result);
                        }
                    });
                }
                break;
            case R.id.test_captrue_record:
                Logs.debug("TestSpIpc", "reqCaptrueRecord...");
                // The capture-record button calls seekPlayback with 5L and logs the status and
                // Boolean result.
                if(ipc instanceof IpcDevice){
                    ((IpcDevice)ipc).seekPlayback(5L, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean aBoolean) {
                            handleResult(i, aBoolean);
                        }

                        public void handleResult(int i, Boolean result) {
                            Logs.debug("TestSpIpc", "reqCaptureVideo:status=" + i + " data=" + result);
                        }
                    });
                }
                break;
            case R.id.test_captrue_img:
                Logs.debug("TestSpIpc", "reqCaptrueImg...");
                // The capture-image button calls setRecordSwitch with 3 and 10 * 1000 = 10000 and
                // logs the status and Boolean result.
                if(ipc instanceof IpcDevice){
                    ((IpcDevice)ipc).setRecordSwitch(3, 10 * 1000, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean aBoolean) {
                            handleResult(i, aBoolean);
                        }

                        public void handleResult(int i, Boolean result) {
                            Logs.debug("TestSpIpc", "reqCaptureImage:status=" + i + " data=" + result);
                        }
                    });
                }
                break;
            case R.id.test_skip_playback:
                Logs.debug("TestSpIpc", "reqSkipViewVideoPlayback...");
                // The skip button calls skipPlayback with 5 and logs the status and Boolean
                // result.
                if(ipc instanceof IpcDevice){
                    ((IpcDevice)ipc).skipPlayback(5, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean aBoolean) {
                            handleResult(i, aBoolean);
                        }

                        public void handleResult(int i, Boolean result) {
                            Logs.debug("TestSpIpc", "reqSkipViewVideoPlayback:status=" + i + " data=" + result);
                        }
                    });
                }
                break;
        }
    }
}
