/*
 * Drives one remote camera through a peer-to-peer PpcsSession for media and CoAP commands for
 * control, and tracks the playback state shown to viewers. initPlayer registers listeners, creates
 * the session once an ipcId is known, and connects it. Session state changes are posted to the
 * handler and go to onConnectState; a connected state runs authTask, and an accepted auth leads to
 * playTask. On the IOCTRL channel, packets are parsed as CoAP replies and matched to entries in
 * pendingTasks, which IpcManager timeouts also clear. The first VIDEO packet moves TryPlaying to
 * Playing. Usage events are reported at start, success, stop, suspend and failure.
 */
package com.cydalin.spotmau.dev.ipc.mdb;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.NetworkType;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.core.av.AvUtils;
import com.cydalin.core.av.DirectionType;
import com.cydalin.core.av.interfaces.AudioSampleCallback;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.cache.file.FileCache;
import com.cydalin.core.p2p.ppcs.IpcPpcsConnection;
import com.cydalin.core.p2p.ppcs.P2pProtocolFactory;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.body.SPPayloadBody;
import com.cydalin.core.p2p.protocol.body.SPRecordFileBody;
import com.cydalin.core.p2p.protocol.body.SPStringBody;
import com.cydalin.spotmau.Log.upload.LogComponent;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCallbacks;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.message.CapacityResPayload;
import com.cydalin.spotmau.coredev.coap.message.CapacityStatsResPayload;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackResult;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.gpb.GpbClient;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.spotmau.dev.ipc.IPCSenseType;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.PpcsSession;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.IpcFileName;
import com.cydalin.spotmau.dev.ipc.bean.IpcInfo;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.bean.IpcStatusRes;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.bean.RecordsRequestType;
import com.cydalin.spotmau.dev.ipc.listener.ChannelListener;
import com.cydalin.spotmau.dev.ipc.listener.FrameListener;
import com.cydalin.spotmau.dev.ipc.listener.InitListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.exception.BaseRuntimeException;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.main.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 远程IPC播放模式（单独的IPC和MDB中的IPC）
 *
 */
public class IpcDevice extends BaseIPC implements IMediaPlayer.ViewDirectionListener, CoapCallbacks.ResultCallback,
        DeviceEvents.StatusListener,
        GpbApi.MessageListener, ChannelListener {
    /**
     * Requests that wait for a reply arriving on the channel. Access-auth replies are keyed
     * "COAP-CTRL-MID-" plus the CoAP message id; image fetches are keyed by image id. An entry
     * leaves the map on its reply, on its timeout, or through clearPendingTasks or stopPlayback.
     * The map is concurrent because timeouts run on IpcManager while replies are handled through
     * the handler.
     */
    protected Map<String, PendingTask> pendingTasks = new ConcurrentHashMap<>();
    /**
     * Stays null until initPlayer runs with a known ipcId. Many methods check for null first, but
     * refreshConnection and the playback control paths dereference it directly.
     */
    public PpcsSession ppcsSession;
    private String pendingTaskKey;

    /**
     * 实时音频监听是否开启
     */
    protected volatile boolean realtimeListening = false;
    /**
     * Counts connect errors handled by handleConnectError. Only startLiveStream resets it. The
     * third failure ends retrying with IdleConnectErr.
     */
    private AtomicInteger connectFailCount = new AtomicInteger();

    /**
     * Sends the access-auth request once the session is connected. On a 200 reply it moves to
     * Ready and starts playTask if a play mode is still wanted. On any other reply it reports
     * failure code 104 and ends with IdleUnknownErr.
     */
    private Runnable authTask = new Runnable() {
        @Override
        public void run() {
            // Runs only for a remote device in the Connected or Prepare state, so a late or
            // duplicate run while playing does nothing.
            if (!canRequestAuth()) {
                return;
            }

            Logs.debug("WsIPCSP", "#" + id + " req auth access--");
            // Prepare marks auth as in flight; playViewer waits instead of starting play while
            // this status is set.
            setPlayStatus(PlayStatus.Prepare);
            final long reqAuthAccess = SystemClock.elapsedRealtime();
            requestAccessAuth(ppcsSession.deviceId, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int requestId, Boolean result) {
                    Logs.debug("WsIPCSP", "#" + id + " req auth access res--" + requestId);
                    if (requestId != 200) {
                        // A request id of 1000 is what the PendingTask timeout delivers, and it is
                        // reported as sub-error -1. For example, a 1503 reply after 800 ms reports
                        // (104, 1503, 800), and setRecordTimer turns that into "104-1503".
                        setRecordTimer(104, 1000 == requestId ? -1 : requestId, (int) (SystemClock.elapsedRealtime() - reqAuthAccess));
                        onPlayStatus(PlayStatus.IdleUnknownErr);
                        return;
                    }

                    setPlayStatus(PlayStatus.Ready);
                    if (hasPlayMode()) {
                        playTask.run();
                    }
                }
            });
        }
    };

    /**
     * Starts with an empty IpcInfo so the IpcInfo casts in the getters hold before any status
     * arrives.
     */
    public IpcDevice(String id, int productId, CategoryType type) {
        super(id, productId, type);
        deviceInfo = new IpcInfo();
    }

    /**
     * Defaults the category to IPC.
     */
    public IpcDevice(String id, int productId) {
        this(id, productId, CategoryType.IPC);
    }

    /**
     * Exposes the session as the InitListener, or null before initPlayer has created it.
     */
    @Override
    public InitListener getCamera() {
        return ppcsSession;
    }

    /**
     * Can be called repeatedly, for example by initFromLocalData and on every onStatusChanged. It
     * registers the GPB, CoAP and realtime-state listeners each time, then connects only when
     * extraInfo carries an ipcId.
     */
    @Override
    public void initPlayer() {
        ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi().setMessageListener(this);

        CoapProxy.getInstance().addListener(this);

        DeviceCenter.getInstance().addOnRealtimeStateListener(this);

        if (null == extraInfo || TextUtils.isEmpty(extraInfo.ipcId)) {
            return;
        }

        // The session is built only once. Later calls reuse it and attach this object for channel
        // callbacks and for frame progress (onFrame).
        if (null == ppcsSession) {
            initSession();
            ppcsSession.addListener(this);
            ppcsSession.progressListener = this;
            ppcsSession.setExecutor(AppContext.getInstance().getExecutor());
        }

        // Connects on every call, including when the session already exists.
        ppcsSession.connect();
    }

    /**
     * Requires extraInfo with an ipcId. The PPCS API is set up with the host key before the
     * session is built. One protocol factory is shared by the session and by its
     * IpcPpcsConnection.
     */
    public void initSession() {
        P2pProtocolFactory factory = new P2pProtocolFactory();
        IpcAudioChannel audioChannel = new IpcAudioChannel();
        PpcsSession.initPpcsApi(AppContext.getInstance().getAppConfig().getHostKey());
        ppcsSession = new PpcsSession(extraInfo.ipcId, factory, audioChannel, true, false);
        ppcsSession.setConnection(new IpcPpcsConnection(ppcsSession, factory));
    }

    /**
     * Unregisters the listeners in reverse order and disconnects. The session object is kept, so a
     * later initPlayer reconnects the same instance.
     */
    @Override
    public void releasePlayer() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);

        CoapProxy.getInstance().removeListener(this);

        ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi().removeMessageListener(this);

        if (ppcsSession != null) {
            ppcsSession.disconnect();
        }
    }

    /**
     * Local data is read first so that extraInfo.ipcId is known when initPlayer decides whether to
     * connect.
     */
    @Override
    public void initFromLocalData() {
        readLocalData();
        initPlayer();
    }

    @Override
    public void clearPendingTasks() {
        pendingTasks.clear();
    }

    /**
     * Detaches from channel callbacks without disconnecting. Timeouts that are already posted then
     * find no entry and stay silent.
     */
    @Override
    public void stopPlayback() {
        if (null != ppcsSession) {
            ppcsSession.removeListener(this);
        }

        pendingTasks.clear();
    }

    /**
     * The reason argument is not read. Restarting connectStartTime makes reportP2pSuccess and
     * setRecordTimer measure from this pause.
     */
    public void pauseSession(int reason) {
        if (null != ppcsSession) {
            ppcsSession.pause();
            connectStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * When already connected, it replays the CONNECTED state synchronously, which can run
     * authTask. Otherwise it pauses the session and restarts connect timing. ppcsSession must be
     * non-null.
     */
    protected void refreshConnection() {
        //已经connect上，刷新状态
        if (ppcsSession.isConnected()) {
            onConnectState(ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED, 0);
        } else {
            pauseSession(0);
        }
    }

    /**
     * The level argument is ignored; only the session is resumed. The stop-playback path, some
     * push messages and key failures call this with 0.
     */
    @Override
    public void setVolume(int v) {
        if (null != ppcsSession) {
            ppcsSession.resume();
        }
    }

    /**
     * True only when run_status is 2; deviceInfo must be an IpcInfo.
     */
    @Override
    public boolean isLive() {
        return null != deviceInfo && 2 == ((IpcInfo) deviceInfo).run_status;
    }


    /**
     * Returns totalSDSize, which queryStorageInfo fills from total_cap, or -1 when deviceInfo is
     * not an IpcInfo.
     */
    @Override
    public int getVolume() {
        if (deviceInfo instanceof IpcInfo) {
            return ((IpcInfo) deviceInfo).totalSDSize;
        }
        return -1;
    }

    /**
     * Treats the -1 returned by getVolume as no card.
     */
    public boolean hasSdCard() {
        return -1 != getVolume();
    }

    @Override
    public boolean isRecording() {
        return null != deviceInfo && ((IpcInfo) deviceInfo).isCaptureVideo;
    }

    /**
     * The muted argument is ignored; the call sets isCaptureVideo on IpcInfo, which isRecording
     * then reports.
     */
    @Override
    public void setMicMuted(boolean muted) {
        if (deviceInfo instanceof IpcInfo) {
            ((IpcInfo) deviceInfo).isCaptureVideo = true;
        }
    }

    /**
     * Returns 0 when deviceInfo is not an IpcInfo; fetchVersion reports this value.
     */
    public int getCaptureTime() {
        if (deviceInfo instanceof IpcInfo) {
            return ((IpcInfo) deviceInfo).captureTime;
        }
        return 0;
    }

    /**
     * Returns without effect unless the device is remote and connected. It stores the quality and
     * rate for playTask and adds the viewer once. Then playViewer acts on the current status, and
     * the fail counter is reset for a fresh connect attempt.
     */
    @Override
    public void startLiveStream(PlayerListener viewer, QualityLevel level, int rate, boolean playAudio) {
        if (!IpcManager.isRemoteDevice(this)) {
            return;
        }

        if (!isRemoteConnected()) {
            return;
        }

        playMode = PlayMode.Live;

        playTask.quality = level;
        playTask.frameRate = rate;

        ppcsSession.setSize(1080, 720);
        // The indexOf check on the weak-reference list keeps a viewer from being added twice.
        if (CollectionUtils.indexOf(liveViewers, viewer) < 0) {
            liveViewers.add(new WeakReference<>(viewer));
        }
        playViewer(viewer, playAudio);
        reportP2pStart();
        connectFailCount.set(0);
    }

    /**
     * Detaches a live viewer and asks it to restart. The stream is torn down only when no live
     * viewer is left. Calls made in Playback mode are ignored.
     */
    @Override
    public void bindViewer(PlayerListener viewer) {
        if (!IpcManager.isRemoteDevice(this) || PlayMode.Playback.equals(playMode)) {
            return;
        }

        Logs.info("WsIPCSP", "pause#" + id + "--[con]-status=" + playStatus);

        int index = CollectionUtils.indexOf(liveViewers, viewer);
        if (index >= 0) {
            liveViewers.remove(index);
        }

        if (null != viewer) {
            viewer.restartPlayback();
        }

        // Other live viewers keep the stream running.
        if (CollectionUtils.size(liveViewers) > 0) {
            return;
        }

        // Cancels a delayed playTask so a stream does not start after the mode is cleared.
        handler.removeCallbacks(playTask);

        playMode = PlayMode.None;
        // When playing, it releases the snapshot muxer, stops listening and recording, stops
        // session video, and sends the realtime-stop command with retries. Other statuses only
        // clear the mode.
        switch (playStatus) {
            case Playing:
            case TryPlaying:
                setLedMode(-1);
                setPtzSpeed(0);
                setSpeed(0);

                ppcsSession.stopVideo();
                stopRealtimeWithRetry(0);
                setPlayStatus(PlayStatus.Ready);
                break;
                /*
         * 目前不经过onPlayStatus回调，直接断掉
         *
                */
        }

        // Sent even when nothing was playing; the duration stays 0 unless reportP2pSuccess set
        // connectedTime.
        reportP2pStop();
    }

    @Override
    protected void startLiveInternal(PlayerListener viewer, boolean prevPlayAudio, QualityLevel level, int rate, boolean playAudio) {
        // The paused flag comes from supportsPlayMode(Live), which is true here.
        if (null != ppcsSession) {
            ppcsSession.setFrameRate(rate);
            ppcsSession.active = true;
            ppcsSession.paused = supportsPlayMode(PlayMode.Live);
            ppcsSession.startVideo();

            // MdbDevice only starts local audio, because the audio flag in requestLiveVideo covers
            // the request. Other devices also send the enable-audio command through setNightMode.
            if (realtimeListening) {
                if (this instanceof MdbDevice) {
                    ppcsSession.startAudio();
                } else {
                    setNightMode(0);
                }
            }
        }

        final long reqStream = SystemClock.elapsedRealtime();
        // On 200, the returned key decides encryption, and an empty key turns it off. Any other
        // code ends play with IdleUnknownErr and reports failure code 105, timed from this
        // request.
        requestLiveVideo(realtimeListening, level, rate, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int requestId, String key) {
                if (null == ppcsSession) {
                    return;
                }

                if (requestId == 200) {
                    ppcsSession.setEncryptionEnabled(!TextUtils.isEmpty(key));
                    ppcsSession.setEncryptionKey(key);
                } else {
                    onPlayStatus(PlayStatus.IdleUnknownErr);
                    setRecordTimer(105, 1000 == requestId ? -1 : requestId, (int) (SystemClock.elapsedRealtime() - reqStream));
                }
            }
        });
    }

    @Override
    protected void startPlaybackInternal(PlayerListener viewer, boolean prevPlayAudio, String videoFile) {
        // Starts both video and audio before asking for the file. Failures of the query are not
        // reported to anyone.
        if (null != ppcsSession) {
            ppcsSession.startVideo();
            ppcsSession.startAudio();
        }

        // Request id 1 is passed with the file name; only the secret key in the result is used, to
        // set encryption.
        queryRecords(videoFile, 1, new ResultCallback<VideoPlaybackResult>() {
            @Override
            public void onResultCallback(int requestId, VideoPlaybackResult result) {
                if (null == ppcsSession) {
                    return;
                }

                if (requestId == 200 && null != result) {
                    ppcsSession.setEncryptionEnabled(!TextUtils.isEmpty(result.getSecretKey()));
                    ppcsSession.setEncryptionKey(result.getSecretKey());
                }
            }
        });
    }

    @Override
    public void setRecordConfig(int streamType, int r, int l) {
        if (null == ppcsSession) {
            return;
        }
        ppcsSession.startRecording();
        ppcsSession.addRecorderListener(audioCallback);
    }

    @Override
    public void setSpeed(int type) {
        if (null == ppcsSession) {
            return;
        }
        ppcsSession.stopRecording();
        ppcsSession.removeRecorderListener(audioCallback);
    }

    @Override
    public void setNightMode(int u) {
        Logs.debug("WsIPCSP", "start listener#" + id + "---status=" + playStatus);

        if (null != ppcsSession) {
            ppcsSession.startAudio();

            if (ppcsSession.isConnected()) {
                enableRealtimeAudio(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int requestId, Boolean result) {
                        if (requestId != 200 && null != ppcsSession) {
                            ppcsSession.stopAudio();
                        }
                    }
                });
            }
        }

        realtimeListening = true;
    }

    @Override
    public void setPtzSpeed(int u) {
        Logs.debug("WsIPCSP", "stop listener#" + id + "---status=" + playStatus);
        if (null != ppcsSession) {
            ppcsSession.stopAudio();
        }

        if (realtimeListening) {
            realtimeListening = false;
            retryDisableAudio(0);
        }
    }

    @Override
    public void setLedMode(int u) {
        if (null == ppcsSession) {
            return;
        }

        if (snapshotRequested) {
            snapshotRequested = false;
            ppcsSession.releaseMuxer();
            pendingTaskKey = null;
        }
    }

    public boolean isSessionConnected() {
        if (null == ppcsSession) {
            return false;
        }
        return ppcsSession.isConnected();
    }

    /**
     * Re-sends the realtime-stop command after each failed reply, up to three retries (four sends
     * in total). It stops early once Live mode is active again, so a stream restarted in the
     * meantime is not cut.
     */
    private void stopRealtimeWithRetry(final int retryCount) {
        stopRealtimeVideo(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int requestId, Boolean result) {
                if (result || PlayMode.Live.equals(playMode) || retryCount >= 3) {
                    return;
                }

                Logs.debug("WsIPCSP", "#" + id + " retry disable realtime video!");
                stopRealtimeWithRetry(retryCount + 1);
            }
        });
    }


    @Override
    public void startPlaybackFile(PlayerListener viewer, int delay, String videoFile) {
        if (!IpcManager.isRemoteDevice(this)) {
            return;
        }

        if (!isRemoteConnected()) {
            return;
        }

        playMode = PlayMode.Playback;
        ppcsSession.active = false;
        ppcsSession.paused = supportsPlayMode(PlayMode.Playback);
        ppcsSession.setSize(1920, 1080);

        playTask.playbackFile = videoFile;
        viewer.setSyncMode(IMediaPlayer.SyncMode.Fps);

        if (CollectionUtils.indexOf(playbackViewers, viewer) < 0) {
            playbackViewers.add(new WeakReference<>(viewer));
        }
        playViewer(viewer, true);
    }

    @Override
    public void setMotion(final PlayerListener viewer) {
        if (!IpcManager.isRemoteDevice(this) || !PlayMode.Playback.equals(playMode)) {
            return;
        }

        playMode = PlayMode.None;

        switch (playStatus) {
            case Playing:
                requestPauseVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int requestId, Boolean result) {
                        if (result || !PlayMode.None.equals(playMode)) {
                            return;
                        }

                        Logs.debug("WsIPCSP", "#" + id + " send pause pb again!!");
                        requestPauseVideoPlayback(null);
                    }
                });

                ppcsSession.startPlayback();

                if (null != viewer) {
                    viewer.pause();
                }

                setPlayStatus(PlayStatus.Ready);
                break;
        }
    }

    @Override
    public void setIrCut(final PlayerListener viewer) {
        if (!IpcManager.isRemoteDevice(this) || !PlayMode.None.equals(playMode)) {
            return;
        }

        playMode = PlayMode.Playback;

        switch (playStatus) {
            case Ready:
                setPlayStatus(PlayStatus.TryPlaying);

                requestContinueVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int requestId, Boolean result) {
                        if (result || PlayStatus.Playing.equals(playStatus) || !PlayMode.Playback.equals(playMode)) {
                            return;
                        }

                        Logs.debug("WsIPCSP", "#" + id + " send resume pb again!!");
                        requestContinueVideoPlayback(null);
                    }
                });

                ppcsSession.stopPlayback();
                if (null != viewer) {
                    viewer.start();
                }
                break;
        }
    }

    @Override
    public void releaseViewer(final PlayerListener viewer) {
        if (!IpcManager.isRemoteDevice(this) || PlayMode.Live.equals(playMode)) {
            return;
        }

        Logs.info("WsIPCSP", "stop playback#" + id + "--[con]-status=" + playStatus);
        int index = CollectionUtils.indexOf(playbackViewers, viewer);
        if (index >= 0) {
            playbackViewers.remove(index);
        }
        handler.removeCallbacks(playTask);

        playMode = PlayMode.None;
        ppcsSession.active = true;

        if (null != viewer) {
            viewer.restartPlayback();
        }

        switch (playStatus) {
            case Playing:
            case TryPlaying:
            case Ready:
                requestStopVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int requestId, Boolean result) {
                        if (result || PlayMode.Playback.equals(playMode)) {
                            return;
                        }

                        Logs.debug("WsIPCSP", "#" + id + "send stop pb again!!");
                        requestStopVideoPlayback(null);
                    }
                });

                ppcsSession.stopVideo();
                ppcsSession.stopAudio();
                setPlayStatus(PlayStatus.Ready);
                setVolume(0);
                break;
        }
    }

    @Override
    protected void startStream(QualityLevel level, int rate) {
        if (!isPlaying() || !hasPlayMode()) {
            return;
        }

        if (null != ppcsSession) {
            ppcsSession.setFrameRate(rate);
        }
        requestLiveVideo(realtimeListening, level, rate, null);
    }

    @Override
    public boolean supportsFlip() {
        return true;
    }

    @Override
    public boolean supportsPlayback() {
        return false;
    }

    @Override
    public boolean supportsPtz() {
        return true;
    }

    public boolean isRemoteSupported() {
        return false;
    }

    @Override
    public void queryRecords(String filename, int requestId, ResultCallback<VideoPlaybackResult> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqViewVideoPlayback...");
        if (TextUtils.isEmpty(filename)) {
            if (null != callback) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        sendCommand(getCoapApi().queryBlock(filename, requestId, callback));
    }

    /**
     * Forwards the timestamp and volume of each recorded sample to the player while one is set.
     */
    private AudioSampleCallback audioCallback = new AudioSampleCallback() {
        @Override
        public void onAudioSamples(short[] audioSamples, int length, long timestamp, double volumeDB) {
            if (null != player) {
                player.onTimestamp(timestamp, volumeDB);
            }
        }
    };

    @Override
    public void setFrameListener(FrameListener listener) {
        dataListener = listener;
    }

    @Override
    public void onDirection(View view, DirectionType type) {
        Logs.debug("WsIPCSP", "ipc#" + id + " ptz req" + type);
        requestPtzControl(type, 20, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int requestId, Boolean result) {
                Logs.debug("WsIPCSP", "ipc#" + id + " ptz res" + requestId);
            }
        });
    }

    @Override
    public void onChannelState(PpcsSession session, final ProtocolDefines.SPIPCState state, final int code) {
        if (null == ppcsSession || session != ppcsSession) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                onConnectState(state, code);
            }
        });
    }

    @Override
    public void onMessage(PushMessage message) {
        Logs.debug("WsIPCSP", "Gpb event-" + message.getType() + "-" + message.getStatus());
        switch (message.getType()) {
            case 9:
                if (message.getStatus() == 1220 && shouldReconnect()) {
                    //尝试刷新状态
                    refreshConnection();
                }
                break;
            case 11:
                if (message.getStatus() == 1215 || message.getStatus() == 1218) {
                    setVolume(0);
                }
                break;
        }
    }

    @Override
    public JsonResult transformRealTimeStatus(String reply) {
        if (null == reply) {
            return null;
        }
        JsonResult result = new IpcStatusRes().fromJson(reply);
        if (result instanceof IpcStatusRes) {
            ((IpcStatusRes) result).toIPCInfo((IpcInfo) deviceInfo, this);
            if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.ipc_id)) {
                if (null == extraInfo) {
                    extraInfo = new IpcSetting();
                }

                if (TextUtils.isEmpty(extraInfo.ipcId) || !extraInfo.ipcId.equals(deviceInfo.ipc_id)) {
                    extraInfo.ipcId = deviceInfo.ipc_id;
                    saveLocalData();
                }
            }
        }
        return result;
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String tag, List<String> properties) {
        if (null == monitor || !equals(monitor.device)) {
            return;
        }

        Logs.debug("WsIPCSP", "#" + id + " ipc get info(" + playMode + ") state:" + tag);

        transformRealTimeStatus(tag);
        if (null == deviceInfo || TextUtils.isEmpty(deviceInfo.ipc_id)) {
            return;
        }

        if (null == extraInfo) {
            extraInfo = new IpcSetting();
        }
        extraInfo.ipcId = deviceInfo.ipc_id;
        initPlayer();

        //请求状态后刷新状态，
        if (shouldReconnect()) {
            refreshConnection();
        }
    }

    @Override
    public void onResultCode(DeviceBase device, int errorCode, String errorMessage) {

    }

    @Override
    public void onSuccess(DeviceBase device, String property) {
        if (!this.equals(device)) {
            return;
        }

        //尝试刷新状态
        if (shouldReconnect()) {
            refreshConnection();
        }
    }

    @Override
    public void onChannelData(PpcsSession session, ProtocolDefines.SPIPCChannel channel, IpcPacket packet, Object tag) {
        if (this.ppcsSession != session || null == packet) {
            return;
        }

        switch (channel) {
            case IOCTRL:
                handleChannelPacket(channel, packet, tag);
                break;
            case VIDEO:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playStatus.equals(PlayStatus.TryPlaying)) {
                            setPlayStatus(PlayStatus.Playing);
                            reportP2pSuccess();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onFailure(String did) {
        if (null == id || !id.equals(did)) {
            return;
        }

        Logs.debug("WsIPCSP", "#" + id + " key is invalid--- " + did);
        setVolume(0);
        setPlayStatus(PlayStatus.IdleAuthFailed);
    }

    @Override
    public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
        return new ArrayList<>(Arrays.asList(ProtocolDefines.SPIPCChannel.IOCTRL, ProtocolDefines.SPIPCChannel.VIDEO));
    }

    public static String getThumbFile(String filePath) {
        return IpcFileName.getThumbFile(filePath);
    }

    @Override
    public SPRecordFileBody getProtocol() {
        if (null != ppcsSession && PlayMode.Playback.equals(playMode) && isPlaying()) {
            return ppcsSession.playbackStats.get();
        }
        return null;
    }

    /**
     * Dispatches on the header's proto value. Proto 1 carries a CoAP reply, proto 12 an
     * image-fetch result whose tag must be a String, and proto 2 record-file info. Other values
     * and packets with unexpected body types are dropped.
     */
    private void handleChannelPacket(ProtocolDefines.SPIPCChannel channel, IpcPacket ipcPacket, Object tag) {
        if (null == ipcPacket || null == ipcPacket.header) {
            return;
        }

        switch (ipcPacket.header.proto) {
            case 1:
                if (!(ipcPacket.body instanceof SPPayloadBody)) {
                    return;
                }

                SPPayloadBody payload = (SPPayloadBody) ipcPacket.body;
                if (null == payload) {
                    return;
                }

                Reply reply = CoapProxy.getInstance().parseBleResponse(payload.payload);
                if (null == reply) {
                    return;
                }

                Logs.debug("WsIPCSP", "#" + id + " ctrl res:" + reply);
                onCtrlReply(reply.messageId, channel.id, reply);
                break;
            case 12:
                if (!(ipcPacket.body instanceof SPStringBody)) {
                    return;
                }
                onImageTaskResult((SPStringBody) ipcPacket.body, (String) tag);
                break;
            case 2:
                if (!(ipcPacket.body instanceof SPRecordFileBody)) {
                    return;
                }

                SPRecordFileBody body = (SPRecordFileBody) ipcPacket.body;
                if (null != ppcsSession) {
                    // Stores the file info that getProtocol returns, then asks the session to
                    // pause transmission.
                    ppcsSession.setPlaybackStats(body);
                }
                Logs.debug("WsIPCSP", "#" + id + " record info--" + body);
                if (null != ppcsSession) {
                    ppcsSession.sendPauseTransmit();
                }
                break;
        }
    }

    @Override
    public void requestStopVideoPlayback(ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqStopViewVideoPlayback...");
        sendCommand(getCoapApi().getReady(callback));
    }

    @Override
    public void requestPauseVideoPlayback(ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqPauseViewVideoPlayback...");
        sendCommand(getCoapApi().startTask(callback));
    }

    public void requestContinueVideoPlayback(ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqContinueViewVideoPlayback...");
        sendCommand(getCoapApi().stopTask(callback));
    }

    @Override
    public void requestReset(ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().abortTask(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int requestId, Boolean result) {
                if (ResponseCodes.isSuccessCode(requestId)) {
                    onReset();
                }

                if (null != callback) {
                    callback.onResultCallback(requestId, result);
                }
            }
        }));
    }

    @Override
    public void setFlip(final IPCFlipType flipType, final ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqFlipIPC...");
        sendCommand(getCoapApi().clearFlag(flipType.code, callback));
    }

    /**
     * A null type returns without calling the callback. Off is sent as lockDevice; any other type
     * is sent as subscribeDevices with its code and no users.
     */
    public void setRecordType(final IPCRecordType recordType, final ResultCallback<Boolean> callback) {
        if (null == recordType) {
            return;
        }

        if (IPCRecordType.Off.equals(recordType)) {
            setRecordOff(callback);
        } else {
            sendRecordRequest(recordType.code, null, callback);
        }
    }

    /**
     * The request must be a GetSpotmauRecordsReq, and the reply is cast to RecordListProvider
     * before it is handed on.
     */
    public void queryRecordList(RecordsRequestType recordsRequestType, ResultCallback<RecordListProvider> callback) {
        GetSpotmauRecordsReq req = (GetSpotmauRecordsReq) recordsRequestType;
        sendCommand(getCoapApi().sendPayload(req, new ResultCallback<JsonResult>() {

            @Override
            public void onResultCallback(int err, JsonResult jr) {
                if (null != callback) {
                    callback.onResultCallback(err, (RecordListProvider) jr);
                }
            }
        }));
    }

    /**
     * Unlike the other requests, this one skips sendCommand. It builds the CoAP bytes itself and
     * sends them on the session's access-auth path. The reply comes back as an IOCTRL packet and
     * is matched in onCtrlReply by message id. The callback then gets (errorCode, errorCode ==
     * 200), or 1000 after 10 s. A missing session or an empty user id fails with 1001.
     */
    protected void requestAccessAuth(String userId, ResultCallback<Boolean> callback) {
        if (null == ppcsSession || TextUtils.isEmpty(userId)) {
            if (null != callback) {
                callback.onResultCallback(1001, false);
            }
            return;
        }

        Command cmd = getCoapApi().verifyName(userId, null);
        CoapRequest request;
        try {
            request = CoapProxy.getInstance().buildRequest(-1, cmd.getCoapOptions(), cmd.getCallback());
            ppcsSession.sendAccessAuth(request.toBytes());
        } catch (BaseRuntimeException e) {
            Logs.error("WsIPCSP", id + " req access auth err=" + e);
            if (null != callback) {
                callback.onResultCallback(e.getStatus(), null);
            }
            return;
        } catch (Exception e) {
            Logs.error("WsIPCSP", id + " req access auth err2=" + e);
            if (null != callback) {
                callback.onResultCallback(-1, null);
            }
            return;
        }

        // With no callback nothing is tracked, so a reply only goes through onCtrlReply's key and
        // error handling.
        if (null != callback) {
            PendingTask.schedule(pendingTasks, "COAP-CTRL-MID-" + request.getMid(), null, callback, 10 * 1000);
        }
    }

    public void queryStorageInfo(final ResultCallback<JsonResult> callback) {
        // On success, total_cap becomes totalSDSize and free space is total minus used, or 0 when
        // total is 0 or less. For example, total 32000 and used 5000 give 27000. The updated info
        // is pushed to DeviceCenter, and the caller gets the raw result either way.
        sendCommand(getCoapApi().queryTaskResult(new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int err, JsonResult jr) {
                if (ResponseCodes.isSuccessCode(err) && jr instanceof CapacityStatsResPayload) {
                    if (deviceInfo instanceof IpcInfo) {
                        CapacityStatsResPayload payload = (CapacityStatsResPayload) jr;
                        ((IpcInfo) deviceInfo).totalSDSize = payload.total_cap;
                        ((IpcInfo) deviceInfo).freeSDszie = payload.total_cap <= 0 ? 0 :
                                payload.total_cap - payload.used_cap;
                        DeviceCenter.getInstance().setDeviceAttribute(id, deviceInfo.toJson());
                    }
                }

                if (null != callback) {
                    callback.onResultCallback(err, jr);
                }
            }
        }));
    }

    public void queryCapacity(String[] names, final ResultCallback<CapacityResPayload> callback) {
        // A null or empty name list fails at once with 1001. A reply of any other payload type is
        // passed on as null with its error code.
        if (null == names || names.length <= 0) {
            if (null != callback) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        sendCommand(getCoapApi().queryMultiple(names, new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int err, JsonResult jr) {
                if (jr instanceof CapacityResPayload) {
                    if (null != callback) {
                        callback.onResultCallback(err, (CapacityResPayload) jr);
                    }
                } else {
                    if (null != callback) {
                        callback.onResultCallback(err, null);
                    }
                }
            }
        }));
    }

    /**
     * Sends the record type and user list through subscribeDevices.
     */
    public void sendRecordRequest(int recordType, String[] users, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().subscribeDevices(recordType, users, callback));
    }

    /**
     * Record off is sent as lockDevice.
     */
    public void setRecordOff(ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().lockDevice(callback));
    }

    @Override
    public void setRecordSwitch(int duration, int rate, ResultCallback<Boolean> callback) {
        Command cmd = getCoapApi().resetOption(duration, rate, callback);
        Logs.debug("WsIPCSP", "#" + id + " reqCaptureImage:param=" + cmd.getCallback());
        sendCommand(cmd);
    }

    @Override
    public void seekPlayback(long position, ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqCaptureVideo...");
        sendCommand(getCoapApi().syncTime(position, callback));
    }

    @Override
    public void requestStopCaptureVideo(ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqStopCaptureVideo...");
        sendCommand(getCoapApi().retryTask(callback));
    }

    @Override
    public void fetchDeviceInfo(final String id, final ResultCallback<String> callback) {
        if (TextUtils.isEmpty(id)) {
            callback.onResultCallback(1001, null);
            return;
        }

        if (null == ppcsSession) {
            callback.onResultCallback(1503, null);
            return;
        }
        // The cache key combines the session's device id and the image id.
        String key = AvUtils.buildTag(ppcsSession.deviceId, id);
        String filePath = FileCache.getInstance().getFilePath(key);
        if (null != filePath) {
            Logs.debug("WsIPCSP", "#" + this.id + " taskIPCImg from cache=" + id);
            if (null != callback) {
                callback.onResultCallback(200, filePath);
            }
            return;
        }

        PendingTask pendingTask = pendingTasks.get(id);
        //正在请求中，
        if (null != pendingTask) {
            pendingTask.callback = callback;
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestIpcImage(id, callback);
            }
        };
        PendingTask.schedule(pendingTasks, id, task, callback, 35 * 1000);
    }

    /**
     * A 200 reply only sets the encryption key for the coming image data. The file itself arrives
     * later as a proto 12 packet handled by onImageTaskResult. On failure the timeout is
     * cancelled, the caller gets the code with a null path, and the entry is removed.
     */
    private void requestIpcImage(final String id, final ResultCallback<String> callback) {
        Logs.debug("WsIPCSP", "#" + this.id + " taskIPCImg =" + id);
        sendCommand(getCoapApi().resetString(id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int requestId, String key) {
                Logs.debug("WsIPCSP", "#" + IpcDevice.this.id + " taskIPCImg -" + requestId);
                if (200 == requestId) {
                    ppcsSession.setEncryptionEnabled(!TextUtils.isEmpty(key));
                    ppcsSession.setEncryptionKey(key);
                } else {
                    //command发送失败，移除task
                    PendingTask task = pendingTasks.get(id);
                    if (null != task) {
                        IpcManager.getInstance().removeCallbacks(task.timeoutTask);
                    }

                    if (null != callback) {
                        callback.onResultCallback(requestId, null);
                    }
                    pendingTasks.remove(id);
                }
            }
        }));
    }

    public void requestStandby(ResultCallback<Boolean> callback) {
        // Standby is sent as unlockDevice.
        Logs.debug("WsIPCSP", "#" + id + " reqStandby...");
        sendCommand(getCoapApi().unlockDevice(callback));
    }

    public void requestRestart(ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqRestart...");
        sendCommand(getCoapApi().reboot(callback));
    }

    /**
     * Sends the direction code and degree through enableOption.
     */
    public void requestPtzControl(DirectionType directionType, int degree, ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqCtrlPtz:directType=" + directionType.code + " degree=" + degree);

        sendCommand(getCoapApi().enableOption(directionType.code, degree, callback));
    }

    /**
     * Audio on is sent as pauseTask and audio off as resumeTask.
     */
    protected void enableRealtimeAudio(ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqEnableRealtimeAudio...");
        sendCommand(getCoapApi().pauseTask(callback));
    }

    protected void disableRealtimeAudio(ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqDisableRealtimeAudio...");
        sendCommand(getCoapApi().resumeTask(callback));
    }

    /**
     * Maps to readStringOption with the audio flag as 1 or 0, a fixed video type of 1, the quality
     * code and the fps. For example, listening at 15 fps sends (1, 1, code, 15).
     */
    protected void requestLiveVideo(boolean audio, QualityLevel type, int rate, ResultCallback<String> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqViewRealTimeVideo-" + audio + ",lev:" + type + ", fps:" + rate);
        sendLiveVideoRequest(audio ? 1 : 0, 1, type.code, rate, callback);
    }

    protected void sendLiveVideoRequest(int audio, int videoType, int videoQuality, int fps, ResultCallback<String> callback) {
        sendCommand(getCoapApi().readStringOption(audio, videoType, videoQuality, fps, callback));
    }

    /**
     * The realtime-stop command is cancelTask.
     */
    private void stopRealtimeVideo(ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqStopViewRealtimeVideo...");
        sendCommand(getCoapApi().cancelTask(callback));
    }

    /**
     * Sends the skip offset in seconds through stopAction.
     */
    public void skipPlayback(int totalSeconds, ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCSP", "#" + id + " reqSkipViewVideoPlayback...");
        sendCommand(getCoapApi().stopAction(totalSeconds, callback));
    }

    /**
     * Stores the viewer weakly for playTask and always enables audio; prevPlayAudio only chooses a
     * 500 ms delay before playTask. In Connecting or Prepare it waits for the auth path to run
     * playTask. While Playing or TryPlaying it notifies the viewer at once, so the viewer must be
     * non-null. In any other status it tries to reconnect and asks CoapProxy to renew a missing
     * secure key.
     */
    protected void playViewer(PlayerListener viewer, boolean prevPlayAudio) {
        Logs.info("WsIPCSP", "play#" + id + "[" + playMode + "]--[con]-status=" + playStatus);
        this.playTask.viewerRef = new WeakReference<PlayerListener>(viewer);
        this.playTask.audioEnabled = true;

        switch (playStatus) {
            case Ready:
                handler.removeCallbacks(playTask);
                if (prevPlayAudio) {
                    handler.postDelayed(playTask, 500);
                } else {
                    playTask.run();
                }
                break;
            case Connecting:
            case Prepare:
                break;
            case Connected:
                // Starts auth and also runs or posts playTask right after, without waiting for the
                // auth reply.
                authTask.run();
                handler.removeCallbacks(playTask);
                if (prevPlayAudio) {
                    handler.postDelayed(playTask, 500);
                } else {
                    playTask.run();
                }
                break;
            case Playing:
            case TryPlaying:
                if (null != ppcsSession) {
                    viewer.onPlayEvent(this, 0);
                }
                break;
            default:
                if (canConnect()) {
                    refreshConnection();
                }

                if (!CoapProxy.getInstance().hasValidSecureKey(id)) {
                    CoapProxy.getInstance().onDeviceStateChanged(this);
                }
                break;
        }
    }

    /**
     * Only Live reports true; the result sets the session's paused flag when a stream starts.
     */
    protected boolean supportsPlayMode(PlayMode playMode) {
        switch (playMode) {
            case Live:
                return true;
        }
        return false;
    }

    /**
     * Runs on the handler. It removes the waiting entry by message id and cancels its timeout.
     * When getCoapApi().isSupported accepts the error code, the device's secure key is dropped.
     * Every non-200 code is recorded by the log uploader if one exists. The caller gets the code
     * and whether it equals 200. Replies with no entry still drop keys and record errors.
     */
    private void onCtrlReply(final int requestId, final int channel, final Reply reply) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                PendingTask task = pendingTasks.remove("COAP-CTRL-MID-" + requestId);
                if (null != task) {
                    IpcManager.getInstance().removeCallbacks(task.timeoutTask);
                }

                if (getCoapApi().isSupported(reply.errorCode)) {
                    Logs.debug("WsIPCSP", "id#" + id + " key res expired!");
                    CoapProxy.getInstance().dropSecureKey(IpcDevice.this.id);
                }

                if (200 != reply.errorCode) {
                    LogComponent component = ComponentHub.getComponent(LogComponent.class);
                    if (null != component && null != component.getUploader()) {
                        component.getUploader().recordError(id, reply.errorCode, reply.uri);
                    }
                }

                if (null != task && null != task.callback) {
                    task.callback.onResultCallback(reply.errorCode, reply.errorCode == 200);
                }
            }
        });
    }

    private void onImageTaskResult(final SPStringBody body, final String tag) {
        // The body name is the image id used as the pending key. The timeout is cancelled on the
        // receiving thread, before the handler hop, so it cannot fire in between.
        final PendingTask pendingTask = pendingTasks.get(body.name);
        if (null == pendingTask) {
            return;
        }

        IpcManager.getInstance().removeCallbacks(pendingTask.timeoutTask);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logs.debug("WsIPCSP", "#" + IpcDevice.this.id + " taskIPCImg callback--" + tag);
                // The path may be null if the tag is not in the cache, but it is still reported
                // with code 200.
                final String filePath = FileCache.getInstance().getFilePath(tag);
                if (null != pendingTask.callback) {
                    pendingTask.callback.onResultCallback(200, filePath);
                }
                pendingTasks.remove(body.name);
            }
        });
    }

    /**
     * Runs on the handler. CONNECTED starts auth only if a play mode is wanted. Any other state
     * apart from CONNECTING cancels a posted authTask and goes to error handling.
     */
    private void onConnectState(final ProtocolDefines.SPIPCState state, final int err) {
        Logs.info("WsIPCSP", "ipc#" + id + " [con]:" + state + ", err#" + err);

        switch (state) {
            case IPC_STATE_CONNECTING:
                setPlayStatus(PlayStatus.Connecting);
                break;
            case IPC_STATE_CONNECTED:
                setPlayStatus(PlayStatus.Connected);
                if (hasPlayMode()) {
                    authTask.run();
                }
                break;
            default:
                handler.removeCallbacks(authTask);
                handleConnectError(err);
                break;
        }
    }

    /**
     * The elapsed-time mark a connect attempt is measured from; pauseSession sets it and
     * reportP2pSuccess consumes it back to 0.
     */
    private long connectStartTime = 0;

    /**
     * Skipped for product 2502 and when not remote-connected, like the other reports. The module
     * and behavior start with m- for MdbDevice and c- otherwise. NetworkType 20 maps to c-wifi, 4
     * to c-4g, and anything else to c-othernet.
     */
    public void reportP2pStart() {
        if (productId == 2502)
            return;

        if (isRemoteConnected()) {
            String module = (this instanceof MdbDevice) ? "m-p2p" : "c-p2p";
            String behavior = (this instanceof MdbDevice) ? "m-p2p-start" : "c-p2p-start";

            int type = NetworkType.getType();
            String network;

            switch (type) {
                case 20:
                    network = "c-wifi";
                    break;
                case 4:
                    network = "c-4g";
                    break;

                default:
                    network = "c-othernet";
                    break;
            }

            UsageLogger.uploadBehaviorEvent(module, behavior, network, 0, id);
        }
    }

    /**
     * Set when the first video frame arrives; the stop and suspend reports use it for their
     * duration and then clear it.
     */
    private long connectedTime = 0;

    /**
     * The duration is the time since the success report. For example, success at 10000 ms and stop
     * at 70000 ms elapsed give 60000. Without a success it is 0.
     */
    public void reportP2pStop() {
        if (productId == 2502)
            return;

        if (isRemoteConnected()) {
            String module = (this instanceof MdbDevice) ? "m-p2p" : "c-p2p";
            String behavior = (this instanceof MdbDevice) ? "m-p2p-stop" : "c-p2p-stop";

            int type = NetworkType.getType();
            String network;

            switch (type) {
                case 20:
                    network = "c-wifi";
                    break;
                case 4:
                    network = "c-4g";
                    break;

                default:
                    network = "c-othernet";
                    break;
            }

            int duration = 0;
            if (connectedTime > 0) {
                duration = (int) (SystemClock.elapsedRealtime() - connectedTime);
                connectedTime = 0;
            }

            UsageLogger.uploadBehaviorEvent(module, behavior, network, duration, id);
        }
    }

    /**
     * Records connectedTime, then reports the time since connectStartTime and clears it, so a
     * second success without a new pause reports 0.
     */
    public void reportP2pSuccess() {
        if (productId == 2502)
            return;

        if (isRemoteConnected()) {
            connectedTime = SystemClock.elapsedRealtime();

            String module = (this instanceof MdbDevice) ? "m-p2p" : "c-p2p";
            String behavior = (this instanceof MdbDevice) ? "m-p2p-success" : "c-p2p-success";

            int type = NetworkType.getType();
            String network;

            switch (type) {
                case 20:
                    network = "c-wifi";
                    break;
                case 4:
                    network = "c-4g";
                    break;

                default:
                    network = "c-othernet";
                    break;
            }

            int duration = 0;
            if (connectStartTime > 0) {
                duration = (int) (SystemClock.elapsedRealtime() - connectStartTime);
                connectStartTime = 0;
            }

            UsageLogger.uploadBehaviorEvent(module, behavior, network, duration, id);
        }
    }

    /**
     * Reports a failure, with the error string in the network slot. When GPB and the network are
     * up, sub-error 1211 becomes "106", sub-error -1 gives just the code, and anything else gives
     * "code-sub". For example, (105, 1503) gives "105-1503" and (104, -1) gives "104". When either
     * is down, the string is always "106".
     */
    @Override
    public void setRecordTimer(int err, int subError, int duration) {
        if (productId == 2502)
            return;

        if (isRemoteConnected()) {
            String module = (this instanceof MdbDevice) ? "m-p2p" : "c-p2p";
            String behavior = (this instanceof MdbDevice) ? "m-p2p-fail" : "c-p2p-fail";
            String error;

            if (GpbClient.getInstance().isConnected() && NetworkUtil.isNetworkAvailable(AppContext.getInstance().getAppContext())) {
                if (subError == 1211) {
                    error = "106";
                } else {
                    error = subError == -1 ? err + "" : err + "-" + subError;
                }
            } else {
                error = "106";
            }

            UsageLogger.uploadBehaviorEvent(module, behavior, error, duration, id);
        }
    }

    /**
     * The error string is the code when GPB and the network are up, otherwise "106". The duration
     * comes from connectedTime, which is then cleared.
     */
    public void reportP2pSuspend(int err) {
        if (productId == 2502)
            return;

        if (isRemoteConnected()) {
            String module = (this instanceof MdbDevice) ? "m-p2p" : "c-p2p";
            String behavior = (this instanceof MdbDevice) ? "m-p2p-suspend" : "c-p2p-suspend";
            String error = GpbClient.getInstance().isConnected() && NetworkUtil.isNetworkAvailable(AppContext.getInstance().getAppContext()) ? err + "" : "106";

            int duration = 0;
            if (connectedTime > 0) {
                duration = (int) (SystemClock.elapsedRealtime() - connectedTime);
                connectedTime = 0;
            }

            UsageLogger.uploadBehaviorEvent(module, behavior, error, duration, id);
        }
    }

    /**
     * Negative codes are reported first: -114 and -113 as a suspend, and the rest as a failure
     * timed from connectStartTime. Retrying needs a play mode, the ability to connect and a
     * network; otherwise play ends with IdleUnknownErr. The first and second counted failures
     * refresh the connection, and the third ends with IdleConnectErr.
     */
    private void handleConnectError(int err) {
        if (err < 0) {
            if ((err == -114) || (err == -113)) {
                reportP2pSuspend(err);
            } else {
                setRecordTimer(err, -1, (int) (SystemClock.elapsedRealtime() - connectStartTime));
            }
        }

        if (!hasPlayMode() || !canConnect() || !NetworkUtil.isNetworkAvailable(AppContext.getInstance().getAppContext())) {
            onPlayStatus(PlayStatus.IdleUnknownErr);
            return;
        }

        int connectTimes = connectFailCount.incrementAndGet();
        Logs.debug("WsIPCSP", "p2p connect fail times:" + connectTimes + ",errC:" + err);
        if (connectTimes < 3) {
            refreshConnection();
        } else {
            //错误重试太多次，停止重试
            onPlayStatus(PlayStatus.IdleConnectErr);
        }
    }

    /**
     * Re-sends disable-audio after each failed reply, up to three retries. It stops once listening
     * is back on in Live mode.
     */
    private void retryDisableAudio(final int retryCount) {
        disableRealtimeAudio(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int err, Boolean result) {
                if (result || retryCount >= 3 || (PlayMode.Live.equals(playMode) && realtimeListening)) {
                    return;
                }

                Logs.debug("WsIPCSP", "#" + id + " retry disable realtime audio!");
                retryDisableAudio(retryCount + 1);
            }
        });
    }

    /**
     * True when a stream is wanted, the session is down and a connect is possible.
     */
    private boolean shouldReconnect() {
        return hasPlayMode() && !isSessionConnected() && canConnect();
    }

    private boolean canRequestAuth() {
        if (!IpcManager.isRemoteDevice(this)) {
            return false;
        }

        switch (playStatus) {
            case Connected:
            case Prepare:
                return true;
            default:
                return false;
        }
    }

    /**
     * Needs a session, an ipcId, a connected GPB client and a valid secure key for this device.
     */
    public boolean canConnect() {
        if (null == ppcsSession || null == extraInfo || TextUtils.isEmpty(extraInfo.ipcId)) {
            return false;
        }

        if (!ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi().isConnected()) {
            return false;
        }

        return CoapProxy.getInstance().hasValidSecureKey(id);
    }

    /**
     * Posts the frame id to dataListener on the handler; frames are dropped while no listener is
     * set.
     */
    @Override
    public void onFrame(final InitListener initListener, final PlayerListener listener, final long frameId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != dataListener) {
                    dataListener.onRecordFrame(IpcDevice.this, listener, frameId);
                }
            }
        });
    }

    public void setAlertSense(IPCSenseType sense, ResultCallback<Boolean> callback) {
        // A null sense falls back to FIFE, and the code is sent through resetFlag.
        Logs.debug("WsIPCSP", "#" + id + " reqSetAlertSense...");
        IPCSenseType senseType = null == sense ? IPCSenseType.FIFE : sense;
        sendCommand(getCoapApi().resetFlag(senseType.code, callback));
    }

    @Override
    public void fetchSerial(final ResultCallback<String> callback) {
        queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int err, String jr) {
                if (null != callback) {
                    callback.onResultCallback(err, extraInfo.ipcId);
                }
            }
        });
    }

    @Override
    public void fetchVersion(final ResultCallback<Integer> callback) {
        queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int err, String jr) {
                if (null != callback) {
                    callback.onResultCallback(err, getCaptureTime());
                }
            }
        });
    }

    public void syncAudio(ResultCallback<Boolean> callback) {
        // Sends the shutdown command.
        Logs.debug("WsIPCSP", "#" + id + " reqSyncAudio...");
        sendCommand(getCoapApi().shutdown(callback));
    }

    @Override
    public String getUid() {
        if (deviceInfo instanceof IpcInfo) {
            return ((IpcInfo) deviceInfo).ipcSSID;
        }

        return null;
    }

    @Override
    public int getSignal() {
        if (deviceInfo instanceof IpcInfo) {
            return ((IpcInfo) deviceInfo).signal;
        }

        return 0;
    }

    @Override
    public int getMaxVolume() {
        return deviceInfo instanceof IpcInfo ? ((IpcInfo) deviceInfo).recordType != IPCRecordType.Off ? 1 : 0 : 0;
    }

    /**
     * Upload, share and download are not handled and report false.
     */
    @Override
    public boolean uploadFiles(List<String> tags) {
        return false;
    }

    @Override
    public boolean shareFiles(List<String> tags) {
        return false;
    }

    @Override
    public boolean downloadFiles(List<String> tags) {
        return false;
    }

    @Override
    public boolean deleteFiles(List<String> tags) {

        if (null == tags) {
            return false;
        }

        return tags.contains("capt_vid_status");
    }

    @Override
    protected void onPlayStatus(PlayStatus status) {
        if (PlayStatus.Playing == playStatus || PlayStatus.TryPlaying == playStatus) {
            stopRealtimeWithRetry(0);
            setPtzSpeed(0);
        }

        if (null != ppcsSession) {
            ppcsSession.stopVideo();
            ppcsSession.stopAudio();
            ppcsSession.resume();
        }

        playMode = PlayMode.None;
        setPlayStatus(status);
    }

    @Override
    public boolean isPlaybackSupported() {
        return false;
    }

    /**
     * One request waiting for a reply. It holds the timeout runnable that a reply cancels and the
     * callback to answer. The callback is volatile because fetchDeviceInfo can replace it while
     * reply threads read it.
     */
    static final class PendingTask {
        Runnable task;
        Runnable timeoutTask;
        volatile ResultCallback callback;

        PendingTask(Runnable task, Runnable timeout, ResultCallback callback) {
            this.task = task;
            this.timeoutTask = timeout;
            this.callback = callback;
        }

        /**
         * The entry is stored before the task and its timeout are posted, so a fast reply finds
         * it. The timeout answers with 1000 only if it still removes the entry, so a reply that
         * removed it first keeps it silent. It calls the callback given here, not one swapped in
         * later, and that callback must be non-null.
         */
        public static void schedule(final Map<String, PendingTask> pendings, final String key, Runnable task, final ResultCallback callback, int timeout) {
            Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (null != pendings.remove(key)) {
                        Logs.debug("taskIPCImg timeout-" + key);
                        callback.onResultCallback(1000, null);
                    }
                }
            };
            pendings.put(key, new PendingTask(task, timeoutTask, callback));

            IpcManager.getInstance().post(task);
            IpcManager.getInstance().postDelayed(timeoutTask, timeout);
        }
    }
}
