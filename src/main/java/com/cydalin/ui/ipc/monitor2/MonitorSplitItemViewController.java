/*
 * Drives one tile of a split monitor screen for a single IPC device. It listens for connection,
 * realtime-status, render and play-status events, decides whether live play may start, and pushes
 * the matching state into its MonitorItemView. Playback starts in startPlay, which checks access
 * and network, may fetch a serial number and then a secure key asynchronously, and finally reaches
 * startRealPlay, which picks a quality and starts the live stream. Flags such as playRequested,
 * captureMode, lowLevel, keyAcquiring and the resumed/paused pair decide what each callback may
 * do, and all delayed UI work runs on one Handler. Owners call onResume and onPaused around the
 * page lifecycle and release at teardown; results go to a weakly held ViewListener.
 */
package com.cydalin.ui.ipc.monitor2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DisplayUtil;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.core.av.interfaces.TimestampCallback;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.core.R;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.listener.PlayStatusListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.ipc.view.MonitorItemView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the connection, realtime-status, play-status and render listener, so one
 * instance handles every event for its device and view.
 */
public class MonitorSplitItemViewController implements DeviceEvents.StateListener, DeviceEvents.StatusListener, PlayerListener.RenderListener, PlayStatusListener {
    /**
     * Holds the application context, not the context passed to the constructor.
     */
    private Context context;
    private MonitorItemView view;
    private BaseIPC ipc;
    /**
     * Must be non-null at construction, because registerListeners and unregisterListeners call it
     * without a check.
     */
    private PlayerListener renderer;
    /**
     * 是否请求播放
     */
    private boolean playRequested = false;
    /**
     * While the device is power saving and connected, shouldPlay returns this flag alone instead
     * of looking at playRequested.
     */
    private boolean captureMode = false;
    /**
     * dev Listening mode
     */
    private boolean listening = false;
    /**
     * 声音高低
     */
    private Integer pitchType;
    /**
     * 处理ui显示
     */
    private Handler handler = new Handler();
    /**
     * Null until setListener is called. Every notification checks both the reference and its
     * referent, so a listener that has been collected is skipped.
     */
    private WeakReference<ViewListener> listenerRef;
    /**
     * 画质
     */
    private QualityLevel qualityLevel = QualityLevel.QualityMiddle;
    /**
     * 是否开启低流模式
     */
    private boolean lowLevel = false;
    /**
     * Stays null until the first onResume sets it to false, so an onPaused that comes before any
     * onResume returns at once.
     */
    private Boolean paused;
    /**
     * Stops onResume from running twice; only onPaused clears it again.
     */
    private boolean resumed;

    /**
     * Replaces any earlier listener. Passing null leaves a reference whose get returns null, so
     * all notifications are skipped.
     */
    public void setListener(ViewListener listener) {
        this.listenerRef = new WeakReference<ViewListener>(listener);
    }

    /**
     * ipc.readLocalData is called before refreshMotionSound reads ipc.extraInfo. Listeners are
     * registered last, after the first view state has been drawn.
     */
    public MonitorSplitItemViewController(Context context, BaseIPC ipc, PlayerListener renderer, MonitorItemView view) {
        this.ipc = ipc;
        this.renderer = renderer;
        this.view = view;
        this.context = context.getApplicationContext();
        if (ipc != null) {
            ipc.readLocalData();
        }
        refreshMotionSound();
        refreshView();
        // Passes the current power-saving value so the asynchronous check can compare it with the
        // value after the device answers.
        refreshLiveState(isPowerSaving());
        registerListeners();
    }

    /**
     * The two DeviceCenter listeners are on a singleton and must be removed through
     * unregisterListeners, which release calls; otherwise the singleton keeps calling this
     * controller.
     */
    private void registerListeners() {
        if (ipc != null) {
            DeviceCenter.getInstance().addOnConnectionChangeListener(this);
            ipc.addStatusListener(this);
            DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        }
        renderer.setOnRenderListener(this);
    }

    private void unregisterListeners() {
        if (ipc != null) {
            ipc.removeStatusListener(this);
            DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
            DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        }
        renderer.setOnRenderListener(null);
    }

    /**
     * Copies the stored isMotionSound flag into listening; setListening writes the flag back and
     * saves it.
     */
    public void refreshMotionSound() {
        listening = ipc.extraInfo.isMotionSound;
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "#Listening# refreshMotionSound listening=" + listening + ",devId=" + ipc.id + ",tag=" + view.getTag());
    }

    public void setPitchType(Integer pitchType) {
        this.pitchType = pitchType;
    }

    public Integer getPitchType() {
        return pitchType;
    }

    /**
     * Acts only for MdbDevice instances that are remote connected. It asks the device for its
     * power-saving state and redraws only when the answer changes the value that was passed in.
     */
    public void refreshLiveState(final boolean live) {
        if (ipc instanceof MdbDevice && isRemoteConnected()) {
            ((MdbDevice) ipc).getPowerSaving(new ResultCallback<DeviceMarker>() {
                @Override
                public void onResultCallback(int i, DeviceMarker deviceMarker) {
                    handleResult(i, deviceMarker);
                }

                public void handleResult(int i, DeviceMarker deviceMarker) {
                    // Example: the controller was built with live=false, the reply is 200 and
                    // isPowerSaving is now true, so refreshViewState redraws the sleeping state
                    // and re-decides play.
                    if (200 == i && live != isPowerSaving()) {
                        refreshViewState();
                    }
                }
            });
        }
    }

    //处理控制视图的魔鬼代码-------------------------------------------------

    /**
     * 在缺省时间后自动隐藏视图
     */
    private void scheduleHide() {
        // Only when auto-hide is enabled: view.hideControls runs at once and hideTask runs 3000 ms
        // later.
        if (DisplayUtil.isAutoHideEnabled(AppContext.getInstance().getAppContext())) {
            view.hideControls();
            handler.postDelayed(hideTask, 3000);
        }
    }

    /**
     * 取消隐藏视图任务
     */
    private void cancelHide() {
        // Calls view.onStart at once and drops any pending hideTask, so a delayed call does not
        // fire later.
        view.onStart();
        handler.removeCallbacks(hideTask);
    }

    /**
     * Posted by scheduleHide and removed by cancelHide.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            view.onStart();
        }
    };

    //播放--------------------
    private boolean hasIpcId() {
        // A null or empty ipcId makes ensureIpcValid fetch the serial before play can go on.
        return !TextUtils.isEmpty(ipc.extraInfo.ipcId);
    }

    /**
     * True while one requestSecureKey is outstanding, so a second ensureSecureKey returns false
     * without sending another request; the callback clears it.
     */
    private boolean keyAcquiring = false;

    /**
     * Remote-only devices have any cached key removed and always report none, so ensureSecureKey
     * requests a fresh key for them on every play.
     */
    private boolean hasSecureKey() {
        if (ipc.isRemoteOnly()) {
            CoapProxy.getInstance().removeSecureKey(ipc.id);
            return false;
        } else {
            return CoapProxy.getInstance().hasValidSecureKey(ipc.id);
        }
    }

    /**
     * Clears playRequested so shouldPlay turns false, shows idle and tells the listener the status
     * is Idle.
     */
    private void resetToIdle() {
        showIdle();
        setPlayRequested(false);
        notifyPlayStatus(PlayStatus.Idle);
    }

    /**
     * Only ever set to true. Once set, later Playing statuses no longer call scheduleHide from
     * onPlayStatus.
     */
    private boolean autoPlayStarted = false;

    /**
     * 开始播放
     */
    public void startPlay() {
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "start play:" + ipc.id + ",isAccess:" + hasPlayAccess() + ",isNetworkAvailable:" + NetworkUtil.isNetworkAvailable(context));
        // Without access it returns silently and leaves playRequested as it was.
        if (!hasPlayAccess()) {
            return;
        }
        handler.removeCallbacks(autoPlayTask);
        // Set before the network check; the offline path clears it again through resetToIdle.
        playRequested = true;
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, R.string.ipc_play_error_net);
            resetToIdle();
            return;
        }
        // Short-circuits: the key is checked only once an ipcId exists. Either check returns false
        // when it has started asynchronous work, and that work's callback continues to
        // startRealPlay on its own.
        if (ensureIpcValid() && ensureSecureKey(0)) {
            startRealPlay();
        }
    }

    /**
     * 检测是否已添加
     */
    private boolean ensureIpcValid() {
        // Start time for the elapsed milliseconds reported through setRecordTimer when the fetch
        // fails.
        final long startTime = SystemClock.elapsedRealtime();
        if (!hasIpcId()) {
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "ipc is no valid#" + ipc.extraInfo);
            ipc.fetchSerial(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int errCode, String s) {
                    handleResult(errCode, s);
                }

                public void handleResult(int errCode, String s) {
                    // Drops the result once the view is no longer online, so a tile that has gone
                    // away does not start play.
                    if (!view.isOnline()) {
                        Logs.debug("WsIPCV$MonitorSplitItemViewController", "view is no active!");
                        return;
                    }

                    // The player is released and set up again once the id arrives. Play goes on
                    // only if shouldPlay still holds and a key is present or fetched.
                    if (hasIpcId()) {
                        ipc.releasePlayer();
                        ipc.initPlayer();
                        if (shouldPlay() && ensureSecureKey(0)) {
                            startRealPlay();
                        }
                    } else {
                        Logs.debug("WsIPCV$MonitorSplitItemViewController", "ipc is still no valid#" + errCode + "#" + ipc.extraInfo);
                        ToastUtils.showShort(context, R.string.ipc_play_error);
                        resetToIdle();
                    }

                    // Failures on IpcDevice are reported with tag 101 and the elapsed time; code
                    // 1000 is reported as -1. Example: errCode 404 after 1200 ms gives
                    // setRecordTimer(101, 404, 1200).
                    if (!ResponseCodes.isSuccessCode(errCode) && ipc instanceof IpcDevice) {
                        if (errCode == 1000) {
                            ipc.setRecordTimer(101, -1, (int) (SystemClock.elapsedRealtime() - startTime));
                        } else {
                            ipc.setRecordTimer(101, errCode, (int) (SystemClock.elapsedRealtime() - startTime));
                        }
                    }
                }
            });
            // Shows loading while the fetch runs; returning false stops startPlay from going on.
            view.showLoading();
            return false;
        }
        return true;
    }

    /**
     * 检测通讯密钥
     */
    private boolean ensureSecureKey(final int retry) {
        // retry is 0 for the first request and 1 for the single retry.
        final long startTime = SystemClock.elapsedRealtime();
        if (!hasSecureKey()) {
            if (keyAcquiring) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "ipc key is acquiring#" + ipc.id);
                return false;
            }
            keyAcquiring = true;
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "ipc is no secure key#" + ipc.id);
            // Marks the key as being acquired in CoapProxy; the callback cancels the mark whatever
            // the result.
            CoapProxy.getInstance().requestKeyAcquire(ipc.id);
            // Requests a key with the same 7200 value that is later stored with putSecureKey.
            ipc.requestSecureKey((short) 7200, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int errCode, String key) {
                    handleResult(errCode, key);
                }

                public void handleResult(int errCode, String key) {
                    // Cleared before the online check, so a later call can request again even when
                    // this result is dropped.
                    keyAcquiring = false;
                    CoapProxy.getInstance().cancelKeyAcquire(ipc.id);
                    if (!view.isOnline()) {
                        Logs.debug("WsIPCV$MonitorSplitItemViewController", "view is no active!");
                        return;
                    }
                    Logs.debug("WsIPCV$MonitorSplitItemViewController", "req ipc key#" + errCode + " id:" + ipc.id + ",retry:" + retry);
                    // Success needs both a success code and a non-empty key. The key is cached
                    // before play starts, so the next hasSecureKey passes.
                    if (ResponseCodes.isSuccessCode(errCode) && !TextUtils.isEmpty(key)) {
                        CoapProxy.getInstance().putSecureKey(ipc.id, key, (short) 7200);
                        if (shouldPlay()) {
                            startRealPlay();
                        }
                    } else if (retry < 1 && errCode == 500) {
                        ensureSecureKey(1);
                    } else {
                        ToastUtils.showShort(context, R.string.ipc_play_error);
                        resetToIdle();
                        // Same timing report as ensureIpcValid but with tag 102, and code 1000 is
                        // again reported as -1.
                        if (ipc instanceof IpcDevice) {
                            if (errCode == 1000) {
                                ipc.setRecordTimer(102, -1, (int) (SystemClock.elapsedRealtime() - startTime));
                            } else {
                                ipc.setRecordTimer(102, errCode, (int) (SystemClock.elapsedRealtime() - startTime));
                            }
                        }
                    }
                }
            });
            view.showLoading();
            return false;
        }
        return true;
    }

    /**
     * 实际开始播放
     */
    private void startRealPlay() {
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "start real play:" + ipc.id + ",isConnected:" + isRemoteConnected() + ",isActive:" + view.isOnline());
        // Does nothing unless a renderer exists, the device is remote connected and the view is
        // online.
        if (renderer != null && isRemoteConnected()) {
            if (!view.isOnline()) {
                return;
            }
            // setNightMode(0) is sent only for an active view with listening on;
            // setListening(true) sends the same call.
            if (view.isActive() && isListening()) {
                ipc.setNightMode(0);
            }
            // The low-quality stream is used only when low level was chosen and supportsLowLevel
            // (ipc.supportsFlip) holds.
            if (lowLevel && this.supportsLowLevel()) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# start play by low level tag:" + view.getTag());
                ipc.startLiveLowQuality(renderer, false);
            } else {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# start play by level:" + qualityLevel + ",tag:" + view.getTag());
                QualityLevel level = qualityLevel;
                // Auto is resolved only for PTZ devices: High on Wi-Fi, Middle otherwise. Other
                // devices receive Auto unchanged.
                if (ipc.supportsPtz() && QualityLevel.QualityAuto.equals(qualityLevel)) {
                    if (NetworkUtil.isWifiConnected(context)) {
                        level = QualityLevel.QualityHigh;
                    } else {
                        level = QualityLevel.QualityMiddle;
                    }
                }
                // Example: qualityLevel is Low and supportsFlip is false, so startLive gets
                // Middle.
                if (level == QualityLevel.QualityLow && !supportsLowLevel()) {
                    level = QualityLevel.QualityMiddle;
                }
                ipc.startLive(renderer, level, false);
            }
            // Loading stays until onPlayStatus or onRender switches the view to the play UI.
            view.showLoading();
        }
    }


    /**
     * 暂停播放
     */
    public void pausePlay() {
        // Clears playRequested, so shouldPlay is false until startPlay sets it again. Speaking is
        // turned off only when ipc.isAudioSupported holds.
        handler.removeCallbacks(autoPlayTask);
        playRequested = false;
        if (renderer != null && ipc != null) {
            cancelHide();
            showPaused();
            if (ipc.isAudioSupported()) {
                toggleSpeaking(false);
            }
            ipc.bindViewer(renderer);
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# pause play tag:" + view.getTag());
        }
    }

    /**
     * 页面暂停时暂停播放
     */
    private void pausePlayWhenPaused() {
        // Unlike pausePlay, this keeps playRequested and leaves speaking and the hide task alone,
        // so a later refreshViewState or onResume can restart play.
        handler.removeCallbacks(autoPlayTask);
        if (renderer != null && ipc != null) {
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# pause play when paused tag:" + view.getTag());
            showPaused();
            ipc.bindViewer(renderer);
        }
    }

    private Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Restarts only if play is still requested and the auto-play setting allows it.
            if (isPlayRequested() && IpcSetting.shouldAutoPlaying(ipc)) {
                startPlay();
            }
        }
    };


    public boolean isPlayRequested() {
        return playRequested;
    }

    public void setPlayRequested(boolean playRequested) {
        this.playRequested = playRequested;
    }

    public void setCaptureMode(boolean captureMode) {
        this.captureMode = captureMode;
    }

    public boolean isCaptureMode() {
        return captureMode;
    }

    private void startAudio() {
        // Runs below Android M, or when WRITE_EXTERNAL_STORAGE has been granted; otherwise nothing
        // happens. It takes a viewer snapshot from the renderer and is called when play reaches
        // Playing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ipc.takeViewerSnapshot(renderer, false);
        }
    }

    // Callback listener begin ----------------

    @Override
    public void onStateChanged(DeviceMonitor monitor, final DeviceConnectState connectState, String status, Querying.QueryResultType type) {
        // Handles only events for this controller's device, matched with equals on the monitored
        // device.
        if (ipc != null && ipc.equals(monitor.device)) {
            stopSleepTimer();
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "onConnectionChanged =" + monitor.device.id + ",state=" + connectState);
            // A requested play that has lost its connection is paused but stays requested, so
            // refreshViewState can restart it after reconnecting.
            if (playRequested && !isRemoteConnected()) {
                pausePlayWhenPaused();
            }
            refreshViewState();
            if (listenerRef != null && listenerRef.get() != null) {
                // The listener is told connected only for DeviceConnectState.Connected; every
                // other state counts as disconnected.
                listenerRef.get().onConnectionChanged(view, connectState == DeviceConnectState.Connected);
            }
        }
    }

    /**
     * Redraws first, then, if play is due and the view is online, either auto-starts with a
     * scheduled hide or pauses. Pausing clears playRequested.
     */
    private void refreshViewState() {
        refreshView();
        if (shouldPlay() && view.isOnline()) {
            if (IpcSetting.shouldAutoPlaying(ipc)) {
                startPlay();
                scheduleHide();
                autoPlayStarted = true;
            } else {
                pausePlay();
            }
        }
    }

    @Override
    public void onSaved(BaseIPC ipc, final String title, boolean success) {
        // The title is written into the view only when the save failed; the listener is told
        // either way.
        if (this.ipc != null && this.ipc.equals(ipc) && view.isOnline()) {
            if (!success) {
                view.setTitle(title);
            }

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onIpcMessage(view, ipc, title, success);
            }
        }
    }

    @Override
    public void onPlayStatus(BaseIPC ipc, final PlayStatus playStatus) {
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# onIPCPlayStatusChanged playStatus=" + playStatus + ",ipc =" + ipc.id);
        // Status changes are ignored unless they are for this device, the view is online, the
        // device is connected and talk back is not active.
        if (this.ipc != null && this.ipc.equals(ipc) && view.isOnline() && isRemoteConnected() && !isTalkBackActive()) {
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# deal playStatus=" + playStatus + ",tag =" + view.getTag());
            // Any status other than Playing ends a local recording. IdleConnectErr also shows the
            // play error toast.
            if (!playStatus.equals(PlayStatus.Playing)) {
                if (recording) {
                    finishRecording();
                }
                if (PlayStatus.IdleConnectErr.equals(playStatus)) {
                    ToastUtils.showShort(context, R.string.ipc_play_error);
                }
            } else {
                // On Playing, a snapshot is taken, and the hide is scheduled only the first time
                // auto play starts.
                startAudio();
                if (!autoPlayStarted) {
                    scheduleHide();
                    autoPlayStarted = true;
                }
            }
            // The capture time is refreshed before the UI and the listener are updated for the new
            // status.
            refreshCaptureTime();
            updatePlayStatusUi(playStatus);
            notifyPlayStatus(playStatus);
        }
    }

    private void notifyPlayStatus(PlayStatus innerStatus) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPlayStatusChanged(view, innerStatus);
        }
    }

    @Override
    public void onRender(View view, final BaseIPC ipc) {
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "start render===" + ipc.id);
        // Posted to the handler so the UI is updated on the handler's thread. It acts only if the
        // same device is still playing when the task runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ipc.equals(MonitorSplitItemViewController.this.ipc) && MonitorSplitItemViewController.this.ipc.isPlaying()) {
                    updatePlayStatusUi(PlayStatus.Playing);
                    refreshCaptureTime();
                }
            }
        });
    }

    private void refreshCaptureTime() {
        // Nothing is fetched unless the device is playing.
        if (!ipc.isPlaying()) {
            return;
        }

        ipc.fetchVersion(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer integer) {
                handleResult(code, integer);
            }

            public void handleResult(int code, Integer integer) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "req get capture video time :" + integer + ",status=" + code);
                // Only a 200 reply acts. The returned integer is taken as seconds already
                // recorded: a value of 75 sets the start 75 000 ms ago, and the clock shows 01:15.
                // startRecordTimer ignores the call if the clock is already running.
                if (code == 200) {
                    if (isCapturingVideo() && isPlayRequested()) {
                        long startTime = System.currentTimeMillis() - integer * 1000;
                        startRecordTimer(startTime);
                    } else {
                        stopRecordTimer();
                    }
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onCapturingChanged(view, isCapturingVideo());
                    }
                }
            }
        });
    }

    private void updatePlayStatusUi(final PlayStatus playStatus) {
        // Every status other than Playing stops the record clock. The paused UI is shown when the
        // device has no play mode; otherwise loading is shown.
        if (PlayStatus.Playing == playStatus) {
            view.showPlayUI();
        } else {
            if (isIpcNotReady(playStatus)) {
                stopRecordTimer();
                showPaused();
            } else {
                stopRecordTimer();
                view.showLoading();
            }
        }
    }

    private boolean isIpcNotReady(PlayStatus playStatus) {
        // True when a device exists and reports no play mode.
        return ipc != null && !ipc.hasPlayMode();
    }

    // Callback listener end ----------------

    /**
     * 获取设备级基础属性
     */
    public boolean isRemoteConnected() {
        // This and the checks below return false when there is no device.
        return ipc != null && ipc.isRemoteConnected();
    }

    public boolean isWaiting() {
        return ipc != null && ipc.isWaiting();
    }

    public boolean hasPlayAccess() {
        // A family head always has access. Other users need the device's group to be one where
        // they are zone manager or member, or the default zone; with no device they get false.
        if (FamilyManager.isFamilyHead()) {
            return true;
        }

        if (ipc != null) {
            DeviceGroup deviceGroup = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(ipc.id);
            return ComponentLocator.getDeviceSceneManager().isZoneManager(deviceGroup) || ComponentLocator.getDeviceSceneManager().isDefaultZone(deviceGroup) || ComponentLocator.getDeviceSceneManager().isZoneMember(deviceGroup);
        }

        return false;
    }

    public boolean isTalkBackActive() {
        return ipc != null && ipc.isLive();
    }

    /**
     * Read from ipc.isPlaybackSupported. It selects the sleeping view, the captureMode branch of
     * shouldPlay and the refreshLiveState comparison.
     */
    public boolean isPowerSaving() {
        return ipc != null && ipc.isPlaybackSupported();
    }

    public boolean isDetached() {
        // Read from ipc.supportsPlayback; MdbDevice2 instances never count as detached.
        return ipc != null && !(ipc instanceof MdbDevice2) && ipc.supportsPlayback();
    }

    public boolean supportsLowLevel() {
        // Read from ipc.supportsFlip. It gates the low-quality stream and the quality switches.
        return ipc != null && ipc.supportsFlip();
    }

    public BaseIPC getIpc() {
        return ipc;
    }
    //生命周期控制--------------------------------------

    /**
     * 配置视图
     */
    public void onResume() {
        // Runs once per resume; onPaused clears resumed to allow the next call.
        if (resumed) {
            return;
        }
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "#life# onResume dev=" + ipc.id + ",tag=" + view.getTag());
        // ipc.extraInfo.qualityLevel must name a QualityLevel constant, since Enum.valueOf throws
        // otherwise.
        if (ipc.extraInfo != null) {
            qualityLevel = QualityLevel.valueOf(ipc.extraInfo.qualityLevel);
        }
        refreshMotionSound();
        refreshView();
        // Same start-or-pause choice as refreshViewState, but without scheduling a hide.
        if (shouldPlay()) {
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# onResume shouldAutoPlaying=" + IpcSetting.shouldAutoPlaying(ipc));
            if (IpcSetting.shouldAutoPlaying(ipc)) {
                startPlay();
            } else {
                pausePlay();
            }
        }
        view.showAlert();
        // Firmware is requested only while connected, with device info present and no stored
        // version; after a 200 reply the version is set, so later resumes skip the request.
        if (isRemoteConnected() && ipc.deviceInfo != null && TextUtils.isEmpty(ipc.firmwareVerion)) {
            reqFirmwareVersion();
        }
        // These flags are set only after the work above, so onPaused is ignored until this point.
        resumed = true;
        paused = false;
        // Re-enables speaking if it was on and the device is playing; toggleSpeaking(true) starts
        // the microphone after 500 ms.
        if (ipc.getPlayStatus() == PlayStatus.Playing) {
            boolean t = isSpeaking();
            if (t) {
                this.toggleSpeaking(t);
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "playing to set speaking");
            }
        }
    }

    private boolean shouldPlay() {
        // When power saving and connected, only captureMode decides. Otherwise play needs the
        // request, a connection, no talk back and no detach. Example: requested, connected, not
        // talk back and not detached gives true; add power saving and the result becomes
        // captureMode.
        if (isPowerSaving() && isRemoteConnected()) {
            return captureMode;
        }
        return playRequested && isRemoteConnected() && !isTalkBackActive() && !isDetached();
    }

    public void onPaused() {
        // Ignored before the first onResume (null) and when already paused.
        if (paused == null || paused) {
            return;
        }
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "#life# onPaused dev=" + ipc.id + ",tag=" + view.getTag());
        paused = true;
        resumed = false;
        // Pauses without clearing playRequested, then ends any local recording and reports its
        // duration.
        pausePlayWhenPaused();
        finishRecording();
        // view.onStop runs 50 ms later only if still paused, so an onResume within those 50 ms
        // skips it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    view.onStop();
                }
            }
        }, 50);
    }

    public void release() {
        // Listeners are removed first, so no device callback arrives during teardown. pausePlay
        // then clears playRequested before the view is reset.
        unregisterListeners();
        pausePlay();
        view.resetView();
    }

    /**
     * 监听声音
     */
    public boolean setListening(boolean value) {
        // Acts only while connected: true sends setNightMode(0) and false sends setPtzSpeed(0).
        // The flag is stored in extraInfo and saved. When disconnected it returns false and leaves
        // listening unchanged.
        if (isRemoteConnected()) {
            if (value) {
                ipc.setNightMode(0);
            } else {
                ipc.setPtzSpeed(0);
            }
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "#Listening# set Listening=" + value + ",devId=" + ipc.id + ",tag=" + view.getTag());
            listening = value;
            ipc.extraInfo.isMotionSound = listening;
            ipc.saveLocalData();
            return true;
        }
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "#Listening# dev is no connected value=" + value + ",devId=" + ipc.id + ",tag=" + view.getTag());
        return false;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Sends setPtzSpeed(0) without changing listening or the stored flag, so toggleSpeaking(false)
     * can restore the old state through setListening(listening).
     */
    public void pauseListening() {
        if (ipc != null) {
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "pause Listening when pause,tag=" + view.getTag());
            ipc.setPtzSpeed(0);
        }
    }

    /**
     * The requested speaking state; toggleSpeaking sets it even when it then returns false for a
     * disconnected device.
     */
    private boolean speaking = false;

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    /**
     * 语音对讲
     */
    private Runnable speakTask = new Runnable() {
        @Override
        public void run() {
            // Devices without isAudioSupported have listening paused before the microphone is
            // turned on. audioListener is attached so decibel readings reach the listener.
            if (!ipc.isAudioSupported()) {
                pauseListening();
            }
            controlSpeak(true);
            ipc.setPlayer(audioListener);
        }
    };

    public boolean toggleSpeaking(boolean toggle) {
        // Any pending speakTask is removed first, so quick toggles leave at most one scheduled
        // start.
        handler.removeCallbacks(speakTask);
        setSpeaking(toggle);
        if (toggle) {
            if (!isRemoteConnected()) {
                return false;
            }
            // The start is delayed by 500 ms; turning off within that time cancels it.
            handler.postDelayed(speakTask, 500);
        } else {
            // Turning off is immediate. Listening is restored for devices without
            // isAudioSupported, and the audio listener is detached.
            controlSpeak(false);
            if (!ipc.isAudioSupported()) {
                setListening(listening);
            }
            ipc.setPlayer((TimestampCallback) null);
        }
        return true;
    }

    private void controlSpeak(boolean active) {
        Logs.debug("MonitorFragment", "#Speaking# control speak:" + active + ",dev=" + ipc.id + ",tag=" + view.getTag() + " , pitchType : " + this.pitchType);
        // Sends nothing when disconnected. On start, the sample rate and pitch type are looked up
        // by the stored user id as a string, and an explicit pitchType set through setPitchType
        // overrides the stored one.
        if (isRemoteConnected()) {
            if (active) {
                int samplerate = ipc.getPitchValue("" + UserManager.getInstance().getStoredUid());
                int pitchtype = pitchType == null ? ipc.getPitchType("" + UserManager.getInstance().getStoredUid()) : pitchType;
                ipc.setRecordConfig(0, samplerate, pitchtype);
            } else {
                ipc.setSpeed(0);
            }
        }
    }

    /**
     * Forwards every decibel reading to the listener together with this tile's view.
     */
    private TimestampCallback audioListener = new TimestampCallback() {
        @Override
        public void onTimestamp(long timestamp, final double decibel) {
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "#Speaking# decibel=" + decibel);
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSpeakDecibel(view, decibel);
            }
        }
    };

    /**
     * 视频录制
     */
    private boolean recording = false;
    /**
     * Guards startRecordTimer so the first start time wins until stopRecordTimer clears it.
     */
    private boolean recordTimerRunning = false;
    /**
     * Wall-clock milliseconds; the clock and finishRecording count whole seconds from here.
     */
    private long recordStartTime;
    /**
     * recordName and recordPath are passed unchanged to onRecordFinished.
     */
    private String recordName;
    private String recordPath;

    public boolean isRecording() {
        return recording;
    }

    public boolean isCapturingVideo() {
        // Needs a connection and a device that is both playing and recording.
        return isRemoteConnected() && ipc.isPlaying() && ipc.isRecording();
    }

    public boolean finishRecording() {
        // Acts only while recording: it sends setLedMode(0), stops the clock and reports the
        // duration in whole seconds, so 65 900 ms gives 65. It returns whether a recording was
        // finished.
        if (recording) {
            ipc.setLedMode(0);
            recording = false;
            stopRecordTimer();
            int duration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onRecordFinished(view, recordName, recordPath, duration);
            }
            return true;
        }
        return false;
    }

    private Runnable recordTimeTask = new Runnable() {
        @Override
        public void run() {
            // Example: 3725 s gives hour 1, remainder 125, min 2, second 5, so the clock shows
            // 01:02:05; 125 s shows 02:05. The task posts itself every 1000 ms until removed.
            int time = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            int hour = time / 3600;
            time = time - hour * 3600;
            int min = time / 60;
            int second = time - min * 60;
            if (hour != 0) {
                view.setRecordTime(String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, second));
            } else {
                view.setRecordTime(String.format(Locale.getDefault(), "%02d:%02d", min, second));
            }
            handler.postDelayed(recordTimeTask, 1000);
        }
    };

    public void startRecordTimer(long startTime) {
        // Ignored while running, so a later call with another start time does not move the clock.
        if (recordTimerRunning) {
            return;
        }
        // Removes any stray tick before posting, so only one chain of ticks runs; the first tick
        // is posted at once.
        handler.removeCallbacks(recordTimeTask);
        this.recordStartTime = startTime;
        view.onResume();
        handler.post(recordTimeTask);
        recordTimerRunning = true;
    }

    public void stopRecordTimer() {
        // May be called repeatedly; it only removes pending ticks and clears the flag.
        view.onPause();
        handler.removeCallbacks(recordTimeTask);
        recordTimerRunning = false;
    }

    public void startRemoteRecord(final ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "start remote record");
        // With no device, the callback gets 1003 and false at once.
        if (ipc == null) {
            if (callback != null) {
                callback.onResultCallback(1003, false);
            }
            return;
        }
        ipc.seekPlayback(30L, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean success) {
                handleResult(code, success);
            }

            public void handleResult(int code, Boolean success) {
                // Code 501 counts as success. On success the microphone is muted and the clock
                // starts from now; the callback receives the possibly changed success value.
                if (code == 501) {
                    success = true;
                }
                if (success) {
                    if (ipc != null && ipc.deviceInfo != null) {
                        ipc.setMicMuted(true);
                    }
                    startRecordTimer(System.currentTimeMillis());
                }
                if (callback != null) {
                    callback.onResultCallback(code, success);
                }
            }
        });
    }

    public void stopRemoteRecord(final ResultCallback<Boolean> callback) {
        Logs.debug("WsIPCV$MonitorSplitItemViewController", "stop remote record");
        // Same 1003 reply as startRemoteRecord when there is no device.
        if (ipc == null) {
            if (callback != null) {
                callback.onResultCallback(1003, false);
            }
            return;
        }
        ipc.requestStopCaptureVideo(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean success) {
                handleResult(code, success);
            }

            public void handleResult(int code, Boolean success) {
                // On success the microphone is unmuted and the clock stops; 501 gets no special
                // handling here.
                if (success) {
                    if (ipc != null && ipc.deviceInfo != null) {
                        ipc.setMicMuted(false);
                    }
                    stopRecordTimer();
                }
                if (callback != null) {
                    callback.onResultCallback(code, success);
                }
            }
        });
    }


    public void switchToNormalQuality() {
        // The flag always changes, so the next startRealPlay uses it. The stream is switched now
        // only if play is requested, the view is online and low level is supported.
        lowLevel = false;
        if (playRequested && view.isOnline() && supportsLowLevel()) {
            ipc.switchQuality(qualityLevel);
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# switchQualityLevel :" + qualityLevel + ",tag=" + view.getTag());
        }
    }

    /**
     * IPC标清显示
     */
    public void switchToLowQuality() {
        // Same rule as switchToNormalQuality, but it starts the low-quality stream.
        lowLevel = true;
        if (playRequested && view.isOnline() && supportsLowLevel()) {
            ipc.startLowQualityStream();
            Logs.debug("WsIPCV$MonitorSplitItemViewController", "#playing# switch low level ,tag=" + view.getTag());
        }
    }

    //以下为UI显示逻辑的魔鬼代码-----------------------------------------------------

    public void refreshView() {
        // Draws the name, then the state, then the subtitle.
        refreshName();
        dispatchViewState();
        refreshSubtitle();
    }

    private void refreshName() {
        // The nickname is used when not empty, otherwise the device name; with no device, null is
        // passed to the view.
        String name = null;
        if (ipc != null) {
            if (!TextUtils.isEmpty(ipc.nickName)) {
                name = ipc.nickName;
            } else {
                name = ipc.name;
            }
        }
        view.setNameText(name);
    }

    private void refreshSubtitle() {
        // Passes the device's existing snapshot, or null when there is no device.
        String subtitle = null;
        if (ipc != null) {
            subtitle = ipc.getExistingSnapshot();
        }
        view.setTitle(subtitle);
    }

    private void dispatchViewState() {
        // The first matching case wins. A device that is both power saving and offline shows
        // sleeping, because power saving is checked before the connection; no access outranks
        // every case except a missing device.
        if (ipc == null) {
            view.startPlayback();
        } else if (!hasPlayAccess()) {
            showNoAccess();
        } else if (isWaiting()) {
            showWaiting();
        } else if (isPowerSaving()) {
            showSleeping();
        } else if (!isRemoteConnected()) {
            showOffline();
        } else if (isTalkBackActive()) {
            showTalkBack();
        } else if (isDetached()) {
            showDetached();
        } else {
            showIdle();
        }
    }

    /**
     * This and the state views below stop the record clock and the sleep countdown before setting
     * their text.
     */
    private void showNoAccess() {
        stopRecordTimer();
        stopSleepTimer();
        view.setUploadTip(ipc.getExistingSnapshot());
    }

    private void showWaiting() {
        stopRecordTimer();
        stopSleepTimer();
        view.setStatusText(ipc.getExistingSnapshot());
    }

    private void showOffline() {
        stopRecordTimer();
        stopSleepTimer();
        view.setTimeText(ipc.getExistingSnapshot());
    }

    private void showTalkBack() {
        stopRecordTimer();
        stopSleepTimer();
        view.showMessage(ipc.getExistingSnapshot());
    }

    private void showDetached() {
        stopRecordTimer();
        stopSleepTimer();
        view.setNotice(ipc.getExistingSnapshot());
    }

    /**
     * Keeps the sleep countdown, which runs only for MdbDevice.
     */
    private void showSleeping() {
        stopRecordTimer();
        view.setErrorText(ipc.getExistingSnapshot());
        if (ipc instanceof MdbDevice) {
            startSleepTimer();
        }
    }

    private Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            // Counts down from power_saving: start_time is in milliseconds and time in seconds.
            // Example: time 600 with start_time 120 000 ms ago gives 600 - 120 = 480, which is
            // shown and rechecked after 1000 ms. The value clamps at 0 and then stops reposting.
            if (ipc instanceof MdbDevice && ipc.deviceInfo != null && ipc.deviceInfo instanceof MdbInfo) {
                long startTime = 0;
                long timeLimit = 0;

                if (((MdbInfo) ipc.deviceInfo).power_saving != null) {
                    startTime = ((MdbInfo) ipc.deviceInfo).power_saving.start_time;
                    timeLimit = ((MdbInfo) ipc.deviceInfo).power_saving.time;
                }
                if (timeLimit > 0) {
                    long leftTime = timeLimit - (System.currentTimeMillis() - startTime) / 1000;

                    leftTime = leftTime < 0 ? 0 : leftTime;
                    view.setSleepLeftTime(false, leftTime);
                    if (leftTime > 0) {
                        handler.postDelayed(sleepTask, 1000);
                    }
                } else {
                    // With no power_saving data or a limit of 0 or less, the first flag is true
                    // and the time is 0, and nothing is reposted.
                    view.setSleepLeftTime(true, 0);
                }
            }
        }
    };

    private void startSleepTimer() {
        // Removes any pending tick first, so only one countdown chain runs.
        handler.removeCallbacks(sleepTask);
        handler.post(sleepTask);
    }

    private void stopSleepTimer() {
        handler.removeCallbacks(sleepTask);
    }

    private void showIdle() {
        // Clears the sleep countdown and calls view.stopPlayback.
        stopSleepTimer();
        view.stopPlayback();
    }

    private void showPaused() {
        stopSleepTimer();
        view.showPausedUI();
    }


    private void reqFirmwareVersion() {
        if (ipc == null) {
            return;
        }

        ipc.reqFirmwareVer("firmware", new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String s) {
                handleResult(status, s);
            }

            public void handleResult(int status, String s) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", " req firmware version status:" + status + ",data=" + s);
                // Stored only on 200 and only if the device is still set.
                if (200 == status && ipc != null) {
                    ipc.firmwareVerion = s;
                }
            }
        });
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String realTimeStatus, List<String> labels) {
        // Matches the device by id. transformRealTimeStatus runs first so every read below sees
        // the new status.
        if (ipc != null && monitor.device.id.equals(ipc.id)) {
            ipc.transformRealTimeStatus(realTimeStatus);
            boolean status = false;
            // The recording branch updates the clock and tells the listener, but does not set
            // status, so it alone does not redraw.
            if (ipc.deleteFiles(labels)) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "#record# on real time state updated capture video=" + ipc.isRecording());
                if (ipc.isRecording()) {
                    if (ipc.isPlaying()) {
                        // The clock restarts from now only while playing; if it is already
                        // running, startRecordTimer keeps the old start.
                        startRecordTimer(System.currentTimeMillis());
                    }
                } else {
                    stopRecordTimer();
                }
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onCapturingChanged(view, ipc.isRecording());
                }
            }
            // A run_status change that makes isLive true pauses a requested play while keeping the
            // request.
            if (labels.contains("run_status")) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "#status# on real time state updated run status=" + ipc.isLive());
                if (playRequested && ipc.isLive()) {
                    pausePlayWhenPaused();
                    stopRecordTimer();
                }
                status = true;
            }
            if (ipc.downloadFiles(labels)) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "#status# on real time state updated power saving=" + ipc.isPlaybackSupported());
                if (playRequested && isPowerSaving()) {
                    pausePlayWhenPaused();
                    stopRecordTimer();
                }
                status = true;
            }
            if (ipc.shareFiles(labels)) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "#status# on real time state updated talk back=" + ipc.isPlaybackSupported());
                // Speaking is stopped when the device reports no audio support and is playing.
                if (!ipc.isAudioSupported() && ipc.isPlaying()) {
                    toggleSpeaking(false);
                }
                status = true;
            }
            if (ipc.uploadFiles(labels)) {
                Logs.debug("WsIPCV$MonitorSplitItemViewController", "#status# on real time state updated detach=" + ipc.supportsPlayback());
                if (playRequested && isDetached()) {
                    pausePlayWhenPaused();
                    stopRecordTimer();
                }
                status = true;
            }
            // status is true when any of the run_status, downloadFiles, shareFiles or uploadFiles
            // checks matched. Then play is re-decided and onViewReady is sent.
            if (status) {
                refreshViewState();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onViewReady(view);
                }
            }
        }
    }

    /**
     * Every callback passes this tile's view, so one listener can serve many controllers.
     */
    public interface ViewListener {
        void onViewReady(MonitorItemView view);

        void onSpeakDecibel(MonitorItemView view, double value);

        void onIpcMessage(MonitorItemView view, BaseIPC dev, String msg, boolean refresh);

        void onPlayStatusChanged(MonitorItemView view, PlayStatus playStatus);

        void onRecordFinished(MonitorItemView view, String name, String path, long duration);

        void onCapturingChanged(MonitorItemView view, boolean value);

        void onConnectionChanged(MonitorItemView view, boolean connected);
    }
}
