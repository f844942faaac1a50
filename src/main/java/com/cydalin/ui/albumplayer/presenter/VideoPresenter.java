/*
 * Plays a file recorded on the item's IpcDevice into a player view that the screen supplies. start
 * either begins the source file from offset 0 or, after a pause, calls setIrCut on the player
 * view; pause and stopPlayback detach this presenter as status and frame listener. onResume shows
 * the player, loads the thumbnail until one arrives, shows a known duration and starts; onPause
 * stops playback and hides the player. Status and frame callbacks from other devices are ignored,
 * and frames update progress until the duration is reached.
 */
package com.cydalin.ui.albumplayer.presenter;

import android.text.TextUtils;
import android.view.View;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.protocol.body.SPRecordFileBody;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.listener.FrameListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayStatusListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.ui.albumplayer.view.PlaybackView;
import com.cydalin.ui.albumplayer.view.VideoMediaView;

/**
 * 视频逻辑
 */
public class VideoPresenter extends BaseVideoPresenter implements PlayStatusListener, FrameListener, PlaybackView {

    /**
     * Together with isPlaying this is the playback state: start sets playing and clears paused,
     * pause sets paused, stopPlayback clears both, so only a real pause leads start into the
     * setIrCut branch.
     */
    private boolean paused;
    /**
     * Set only when the view passed to setPlayerView implements PlayerListener; start refuses to
     * play while it is null.
     */
    private PlayerListener playerView;
    /**
     * Set only once a thumbnail path arrives with code 200, so each resume retries until one does.
     */
    private boolean thumbnailLoaded = false;

    /**
     * Starts from the item's data and is replaced by the stream's videoTotalLen once playback
     * reports Playing; 0 or less means unknown.
     */
    private long duration;

    private boolean isPlaying = false;

    public VideoPresenter(VideoMediaView view, MediaData data) {
        super(view, data);

        this.duration = data.getDuration();
    }

    @Override
    public void setPlayerView(View playerView) {
        if (playerView instanceof PlayerListener) {
            this.playerView = (PlayerListener) playerView;
        }
    }

    @Override
    public void start() {
        // Each failed precondition shows the same playback error and leaves both state flags
        // untouched.
        if (ipcDevice == null || !ipcDevice.isRemoteConnected() || playerView == null) {
            showError(R.string.playback_play_error);
            return;
        }

        showPlayButton();


        if (paused) {//上次暂停状态
            ipcDevice.setIrCut(playerView);
        } else {
            ipcDevice.startPlaybackFile(playerView, 0, mediaData.getSourceUrl());
        }

        // Listeners are attached on every successful start and removed again by pause and
        // stopPlayback.
        ipcDevice.addStatusListener(this);
        ipcDevice.setFrameListener(this);

        isPlaying = true;
        paused = false;
    }

    @Override
    public void pause() {
        // Pausing while not playing does nothing, so paused only becomes true after a successful
        // start.
        if (!isPlaying || ipcDevice == null) {
            return;
        }

        hidePlayButton();

        isPlaying = false;
        paused = true;

        ipcDevice.setMotion(playerView);
        ipcDevice.removeStatusListener(this);
        ipcDevice.setFrameListener(null);
    }

    /**
     * Flags are cleared before the null checks, so the next successful start calls
     * startPlaybackFile from 0 even when nothing could be released.
     */
    public void stopPlayback() {
        isPlaying = false;
        paused = false;

        if (ipcDevice == null || playerView == null) {
            return;
        }

        hidePlayButton();


        ipcDevice.releaseViewer(playerView);
        ipcDevice.removeStatusListener(this);
        ipcDevice.setFrameListener(null);
    }

    @Override
    public void stop() {
        stopPlayback();
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast holds because setPlayerView only stores View instances.
        if (playerView != null) {
            ((View) playerView).setVisibility(View.VISIBLE);
        }

        if (!thumbnailLoaded) {
            loadThumbnail();
        }

        // Only a positive duration is shown, cast to int.
        if (duration > 0) {
            showDuration((int) duration);
        }

        start();
    }

    @Override
    public void onPause() {
        // Stopping also clears paused, so returning to the screen restarts the file from 0 instead
        // of taking the setIrCut branch.
        stopPlayback();
        if (playerView != null) {
            ((View) playerView).setVisibility(View.GONE);
        }

        super.onPause();
    }

    @Override
    public void onSaved(BaseIPC ipc, String file, boolean result) {

    }


    private void loadThumbnail() {
        // Needs both a device and a thumbnail URL; otherwise nothing is requested and
        // thumbnailLoaded stays false.
        if (ipcDevice != null && !TextUtils.isEmpty(mediaData.getThumbnailUrl())) {
            ipcDevice.fetchDeviceInfo(mediaData.getThumbnailUrl(), new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String data) {
                    handleThumbnail(code, data);
                }

                public void handleThumbnail(int code, final String data) {
                    Logs.debug("MediaBasePresenter", "req view ipc img status:" + code + ",data:" + data);

                    //获取到的图片的路径
                    if (200 == code && !TextUtils.isEmpty(data)) {
                        loadImage(data);
                        thumbnailLoaded = true;
                    }
                }
            });
        }
    }

    @Override
    public void setDuration(long mTotal) {

    }

    @Override
    public void onPlayStatus(BaseIPC sender, PlayStatus status) {
        // ipcDevice is non-null here because this listener is added only after start's null check.
        if (!sender.id.equals(ipcDevice.id)) {
            return;
        }

        Logs.verbose("MediaBasePresenter", "status :" + status);

        // Connecting, Connected and TryPlaying call showPlayButton, Playing refreshes the duration
        // and calls notifyLoaded, and every Idle state calls hidePlayButton; other statuses are
        // ignored.
        switch (status){
            case Connecting:
            case Connected:
            case TryPlaying:
                showPlayButton();
                break;
            case Playing:
                SPRecordFileBody protocol = ipcDevice.getProtocol();
                if (protocol != null) {
                    duration = protocol.videoTotalLen;
                    showDuration((int) duration);
                }

                notifyLoaded();
                break;
            case Idle:
            case IdleAuthFailed:
            case IdlePwdErr:
            case IdleUnknownDevice:
            case IdleTimeout:
            case IdleUnknownErr:
            case IdleUnsupport:
                hidePlayButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordFrame(BaseIPC ipc, PlayerListener plist, long time) {
        // Frames from other devices are dropped; progress is reported as the frame time against
        // the current duration.
        if (!ipc.id.equals(ipcDevice.id)) {
            return;
        }

        Logs.debug("MediaBasePresenter", "time:" + time);
        onProgress(time,duration);

        // Reaching or passing a known duration ends playback and removes the listeners.
        if (duration > 0 && time >= duration) {
            stopPlayback();
        }
    }
}
