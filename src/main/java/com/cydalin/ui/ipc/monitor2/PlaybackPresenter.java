/*
 * Drives playback of one recorded camera file into a player view and relays its events to a
 * PlaybackCallback. requestSnapshot sets the file path that play needs and fetches the file's
 * thumbnail. play, pause, resume and stop then move a three-value playState. play registers this
 * object as status and frame listener on the camera, and stop removes it. Status and frame events
 * from the camera are filtered by camera id and turned into loading, playing, idle and progress
 * calls. Playback ends when the frame position reaches the recorded length.
 */
package com.cydalin.ui.ipc.monitor2;

import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.protocol.body.SPRecordFileBody;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.listener.FrameListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayStatusListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;

/**
 * <pre>
 *     desc   : 录像机实现类
 * </pre>
 */
public class PlaybackPresenter implements PlayStatusListener, FrameListener,
        PlaybackCallback {
    public static final String TAG = "playback$"+PlaybackPresenter.class.getSimpleName();
    private PlaybackCallback callback;
    private BaseIPC ipc;
    /**
     * The player surface; when it is also an Android View, its visibility follows the play state.
     */
    private PlayerListener view;
    // 0: 停止, 1: 暂停, 2: 播放中
    private int playState;
    /**
     * Set by requestSnapshot; play refuses to start while it is empty.
     */
    private String playPath;
    /**
     * Total length, read from the camera's protocol body when the camera reports Playing. While it
     * stays 0, playback never ends on its own.
     */
    private long duration = 0;

    public PlaybackPresenter(PlaybackCallback callback, PlayerListener view, BaseIPC ipc) {
        this.callback = callback;
        this.view = view;
        this.ipc = ipc;
        init();
    }

    /**
     * Hides the view so nothing shows before play is called.
     */
    private void init() {
        hideView();
    }

    /**
     * 获取截图
     * @param path
     */
    public void requestSnapshot(String path) {
        // A repeated path returns early, so the thumbnail is fetched once per file. The path is
        // stored even if the fetch later fails.
        if(playPath != null && playPath.equals(path)) return;
        playPath = path;

        ipc.fetchDeviceInfo(IpcDevice.getThumbFile(path), new ResultCallback() {
            @Override
            public void onResultCallback(int resultType, Object data) {
                handleResult(resultType, (String) data);
            }

            public void handleResult(int resultType, String data) {
                Logs.debug(TAG, "req view ipc img status:" + resultType + ",data:"+data);
                // Only result 200 with non-empty data counts as a snapshot; any other result is
                // only logged.
                if (200 == resultType && !TextUtils.isEmpty(data)) onSnapshot(data);
            }
        });
    }

    /**
     * 播放录像
     */
    public void play() {
        if(!isIpcConnected() || TextUtils.isEmpty(playPath)) {
            onPlayError();
            return;
        }

        // Any running playback is stopped first, so its listeners are removed and its viewer
        // released before the new file starts.
        if(isPlaying()) stop();
        showView();
        Logs.verbose(TAG, "#play# start play:"+playPath);
        ipc.startPlaybackFile(view, 0, playPath);
        ipc.addStatusListener(this);
        ipc.setFrameListener(this);

        onLoading();
        playState = 2;
    }


    /**
     * 暂停录像
     */
    public void pause() {
        // Listeners stay registered while paused, so resume does not attach them again.
        if(!isPlaying()) return;

        hideView();
        Logs.verbose(TAG, "#play# pause:" + playPath);
        ipc.setMotion(view);
        onIdle();
        playState = 1;

    }

    /**
     * 播放与暂停 互切
     */
    public void togglePlayback() {
        if(isPlaying()) {
            pause();
        } else {
            playOrResume();
        }
    }

    /**
     * 播放或恢复播放
     */
    public void playOrResume() {
        if(isPaused()) {
            resume();
        } else {
            play();
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // Does not check playState itself. playOrResume only routes here when paused, but a direct
        // call on a connected camera sets state 2 from any state.
        Logs.verbose(TAG, "#play# resume:" + playPath);
        if(!isIpcConnected()) return;

        showView();
        ipc.setIrCut(view);

        onLoading();
        playState = 2;
    }

    /**
     * 停止播放
     */
    public void stop() {
        if(isStopped()) return;

        hideView();
        Logs.verbose(TAG, "#play# stop:" + playPath);
        ipc.releaseViewer(view);
        ipc.removeStatusListener(this);
        ipc.setFrameListener((FrameListener)null);
        onIdle();
        playState = 0;
        // Progress is reported as 0 of the known length, so the progress display resets.
        onProgress(0, duration);
    }

    /**
     * 指定seek
     *
     * @param progress
     */
    public void seek(int progress) {
        Logs.verbose(TAG, "seek : " + progress);
    }



    /**
     * 静音
     */
    public void mute() {
        if (isPlaying())
            ipc.takeViewerSnapshot(view, true);
    }

    private boolean isIpcConnected() {
        return (ipc != null && ipc.isRemoteConnected());
    }

    private boolean isPlaying() {
        return playState == 2;
    }

    private boolean isPaused() {
        return playState == 1;
    }

    private boolean isStopped() {
        return playState == 0;
    }

    @Override
    public void onIdle() {
        callback.onIdle();
    }


    @Override
    public void onLoading() {
        callback.onLoading();
    }

    @Override
    public void onPlaying() {
        callback.onPlaying();
    }

    @Override
    public void onSnapshot(String snapshot) {
        callback.onSnapshot(snapshot);
    }

    @Override
    public void onStreamMessage(String message) {
        callback.onStreamMessage(message);
    }

    @Override
    public void onPlayError() {
        Logs.error(TAG, "play error !!!");
        callback.onPlayError();
    }

    @Override
    public void onPlayFinished(String path) {
        callback.onPlayFinished(path);
    }

    @Override
    public void onProgress(long progress, long size) {
        callback.onProgress(progress, size);
    }

    @Override
    public void onSaved(BaseIPC ipc, String path, boolean b) {
        // Events for other cameras are ignored; the saved path is passed on as a stream message.
        if(!ipc.id.equals(this.ipc.id)) return;

        onStreamMessage(path);
    }

    @Override
    public void onPlayStatus(BaseIPC ipc, PlayStatus status) {
        if(!ipc.id.equals(this.ipc.id)) return;

        Logs.verbose(TAG, "status :" + status);
        switch (status) {
            case Playing:
                SPRecordFileBody dev = this.ipc.getProtocol();
                if (dev != null)
                    duration = dev.videoTotalLen;
                onPlaying();
                break;
            case Connected:
            case TryPlaying:
            case Connecting:
                onLoading();
                break;
            case Idle:
            case IdleAuthFailed:
            case IdlePwdErr:
            case IdleUnknownDevice:
            case IdleTimeout:
            case IdleUnknownErr:
            case IdleUnsupport:
                onIdle();
                break;
            default:
                break;
        }
    }

    /**
     * queue is passed on as progress and compared with duration. With duration 60, a frame at 60
     * reports 60 of 60, then stops, which reports progress 0 again, and finally reports the file
     * finished.
     */
    @Override
    public void onRecordFrame(BaseIPC ipc, PlayerListener playerListener, long queue) {
        Logs.verbose(TAG, "time :" + queue);
        if(!ipc.id.equals(this.ipc.id)) return;

        onProgress(queue, duration);
        if(duration > 0 && queue >= duration) {
            stop();
            onPlayFinished(playPath);
        }
    }


    private void hideView() {
        if(view instanceof View) {
            ((View) view).setVisibility(View.GONE);
        }
    }

    private void showView() {
        if(view instanceof View) {
            ((View) view).setVisibility(View.VISIBLE);
        }
    }
}
