/*
 * Common base for network cameras. Subclasses supply streaming, playback and device control
 * through the abstract methods. This class keeps the shared play state, snapshot handling and
 * listener notification. Play state changes go through setPlayStatus, which starts a ten-second
 * timeout while a start is being tried and reports each change to weakly held status listeners on
 * the main thread. PlayTask uses the current play mode and its own settings to start live view or
 * playback, but only once the device is remote, connected and Ready. Snapshots go to a timestamped
 * per-device file or a single temporary file per device, then to the media scanner, whose
 * completion reaches the listeners through onSaved.
 */
package com.cydalin.spotmau.dev.ipc;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.AsyncCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.core.av.GlMediaPlayer;
import com.cydalin.core.av.interfaces.TimestampCallback;
import com.cydalin.core.p2p.protocol.body.SPRecordFileBody;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackResult;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.storage.DeviceDbManager;
import com.cydalin.spotmau.dev.ipc.bean.IpcInfoBase;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.listener.FrameListener;
import com.cydalin.spotmau.dev.ipc.listener.InitListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayStatusListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.main.AppContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseIPC extends DeviceBase implements InitListener.Callback {
    /**
     * The snapshot directories are appended to the absolute path of the app's files directory by
     * buildSnapshotPath and buildTempSnapshotPath.
     */
    protected static final String SNAPSHOT_DIR = File.separator + "ipc/snapshot";
    protected static final String RECORD_DIR = File.separator + "ipc/record";
    protected static final String TEMP_HEAD_DIR = File.separator + "ipc/snapshot/tempHead";
    //额外的信息
    public IpcInfoBase deviceInfo;
    /**
     * Starts non-null. getExtraData and the pitch getters still cope with null, since setExtraData
     * replaces it with whatever fromJson returns.
     */
    public IpcSetting extraInfo = new IpcSetting();
    public boolean snapshotRequested = false;
    protected String snapshotPath;
    //数据监听
    protected FrameListener dataListener;
    protected volatile TimestampCallback player;
    /**
     * Uptime in milliseconds of the last accepted takeViewerSnapshot call. The starting value of
     * -1 fails the "> 0" test, so the first call is never throttled.
     */
    private long lastSnapshotTime = -1;
    /**
     * Holds whether the pending snapshot was requested by the user. It is set when a capture
     * starts and read and cleared in onReady, so only the most recent capture's flag survives.
     */
    private AtomicBoolean userAction = new AtomicBoolean(false);
    //自身的播放模式(实时/回放/无)
    protected volatile PlayMode playMode = PlayMode.None;
    //当前播放状态
    protected volatile PlayStatus playStatus = PlayStatus.Idle;
    //主线程操作
    protected Handler handler = new Handler(Looper.getMainLooper());
    //播放状态监听
    protected ArrayList<WeakReference<PlayStatusListener>> statusListeners = new ArrayList<>(2);
    //当前有效播放的用户集合
    protected ArrayList<WeakReference<PlayerListener>> liveViewers = new ArrayList<>();
    //当前有效回放的用户集合
    protected ArrayList<WeakReference<PlayerListener>> playbackViewers = new ArrayList<>();
    /**
     * One shared PlayTask per device. Callers set its public fields before running it, and it
     * reads playMode and playStatus at the moment it runs.
     */
    protected PlayTask playTask = new PlayTask();
    /**
     * One shared timeout runnable. setPlayStatus gives it a weak reference to this device and
     * posts it, and any other status change removes it again.
     */
    protected TimeoutTask timeoutTask = new TimeoutTask();

    public BaseIPC(String deviceId, int index, CategoryType type) {
        super(deviceId, index, type);
    }

    public abstract SPRecordFileBody getProtocol();

    /***
     * 设备 UID
     ***/
    public abstract String getUid();

    /***
     * 是否支持回放
     ***/
    public abstract boolean supportsPlayback();

    /***
     * 是否支持云台转动
     ***/
    public abstract boolean supportsPtz();

    /***
     * 是否支持镜像翻转
     ***/
    public abstract boolean supportsFlip();

    /***
     * 获取摄像头对象
     ***/
    public abstract InitListener getCamera();

    /***
     * 读取本地数据并初始化播放器
     ***/
    public abstract void initFromLocalData();

    /***
     * 音量设置
     ***/
    public abstract void setVolume(int volume);

    /***
     * 录制配置
     ***/
    public abstract void setRecordConfig(int recordEnabled, int recordMode, int recordTime);

    public abstract void setRecordSwitch(int direction, int step, ResultCallback<Boolean> rsp);

    /***
     * 回放控制
     ***/
    public abstract void seekPlayback(long position, ResultCallback<Boolean> rsp);

    /***
     * 紧急告警
     ***/
    public abstract void requestReset(ResultCallback<Boolean> rsp);

    /***
     * 移动侦测
     ***/
    public abstract void requestPauseVideoPlayback(ResultCallback<Boolean> rsp);

    /***
     * 红外
     ***/
    public abstract void requestStopVideoPlayback(ResultCallback<Boolean> rsp);

    /***
     * 电源开关
     ***/
    public abstract void requestStopCaptureVideo(ResultCallback<Boolean> rsp);

    /***
     * 翻转控制 FlipNone FlipVertical 上下翻转
     * FlipHorizontal 左右翻转
     ***/
    public abstract void setFlip(IPCFlipType flipType, ResultCallback<Boolean> rsp);

    /***
     * 播放状态回调
     ***/
    protected abstract void onPlayStatus(PlayStatus status);

    /***
     * 预览码流配置
     ***/
    protected abstract void startStream(QualityLevel quality, int frameRate);

    /***
     * 视角绑定
     ***/
    public abstract void bindViewer(PlayerListener player);

    /***
     * 启动回放文件
     ***/
    public abstract void startPlaybackFile(PlayerListener player, int mode, String file);

    /***
     * 开始播放
     ***/
    public abstract void startLiveStream(PlayerListener player, QualityLevel quality, int frameRate, boolean lowLatency);

    /***
     * 启动预览
     **/
    protected abstract void startLiveInternal(PlayerListener viewer, boolean bindViewer, QualityLevel quality, int frameRate, boolean lowLatency);

    /***
     * 启动回放
     ***/
    protected abstract void startPlaybackInternal(PlayerListener viewer, boolean bindViewer, String playbackFile);

    /**
     * 查询文件列表
     ***/
    public abstract void queryRecords(String day, int type, ResultCallback<VideoPlaybackResult> rsp);

    /***
     * 获取设备信息
     ***/
    public abstract void fetchDeviceInfo(String what, ResultCallback<String> rsp);

    /***
     * 麦克风设置
     ***/
    public abstract void setMicMuted(boolean isMuted);

    /***
     * 批量删除文件列表
     ***/
    public abstract boolean deleteFiles(List<String> items);

    /***
     * 清空待处理任务
     ***/
    public abstract void clearPendingTasks();

    public abstract void setSpeed(int speed);

    public abstract void setRecordTimer(int on, int startTime, int endTime);

    public abstract void setMotion(PlayerListener player);

    /**
     * 停止回放
     **/
    public abstract void stopPlayback();

    /**
     * 批量分享链接
     ***/
    public abstract boolean shareFiles(List<String> items);

    /***
     * 设置夜间模式
     ***/
    public abstract void setNightMode(int on);

    /***
     * 脱离viewer
     **/
    public abstract void setIrCut(PlayerListener viewer);

    /***
     * 云台速度
     ***/
    public abstract void setPtzSpeed(int speed);

    /**
     * 释放绑定viewer
     ***/
    public abstract void releaseViewer(PlayerListener viewer);

    /***
     * 是否正在录像
     ***/
    public abstract boolean isRecording();

    public abstract boolean uploadFiles(List<String> items);

    public abstract boolean downloadFiles(List<String> items);

    /***
     * 设备当前音量
     ***/
    public abstract int getVolume();

    /***
     * 序列号
     ***/
    public abstract void fetchSerial(ResultCallback<String> rsp);

    /***
     * 设置LED灯模式
     ***/
    public abstract void setLedMode(int mode);

    public abstract void fetchVersion(ResultCallback<Integer> rsp);

    /***
     * 是否处于实况
     ***/
    public abstract boolean isLive();

    /***
     * 是否支持回放
     ***/
    public abstract boolean isPlaybackSupported();

    @Override
    public int getCoapVer() {
        return COAP_V3;
    }

    /***
     * 是否支持SD卡存储
     ***/
    public boolean isSdSupported() {
        return false;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    /**
     * 是否支持音视频
     ***/
    public boolean isAudioSupported() {
        return false;
    }

    public int getMaxVolume() {
        return 0;
    }

    public int getMinVolume() {
        return 0;
    }

    public int getDefaultValue() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getStreamCount() {
        return 0;
    }

    public int getPreviewWidth() {
        return 0;
    }

    public int getPreviewHeight() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    public int getBitrate() {
        return 0;
    }

    public int getFrameRate() {
        return 0;
    }

    public int getKeyFrameInterval() {
        return 0;
    }

    public int getChannelCount() {
        return 0;
    }

    /***
     * 重置设备
     ***/
    public void onReset() {
    }

    /***
     * 初始化播放器
     ****/
    public abstract void initPlayer();

    /***
     * 释放绑定playerView
     **/
    public abstract void releasePlayer();

    //存储状态
    public int getStorageLevel() {
        return 0;
    }

    /***
     * 单个画面预览
     ***/
    public void startLive(PlayerListener viewer, QualityLevel quality, boolean recovery) {
        // Default live view asks for 15 frames per second; the recovery flag is passed on as the
        // lowLatency argument.
        startLiveStream(viewer, quality, 15, recovery);
    }

    public void startLiveLowQuality(final PlayerListener viewer, boolean recovery) {
        // Low-quality live view uses 10 frames per second, against 15 in startLive.
        startLiveStream(viewer, QualityLevel.QualityLow, 10, recovery);
    }

    public void startLowQualityStream() {
        // Same low quality and 10 fps as startLiveLowQuality, but only reconfigures the stream,
        // with no viewer.
        startStream(QualityLevel.QualityLow, 10);
    }

    /***
     * 切换码流
     ***/
    public void switchQuality(QualityLevel quality) {
        // Switches the stream at 15 fps, the same rate startLive uses.
        startStream(quality, 15);
    }

    /***
     * 播放器配置
     ***/
    public void setPlayer(TimestampCallback player) {
        this.player = player;
    }

    public void takeSnapshot(boolean fromUser) {
        // Nothing is captured unless status is Playing. The chosen path and user flag are stored
        // before camera.init because onReady reads them to scan the resulting file.
        InitListener camera = getCamera();
        if (camera == null) {
            Logs.error("WsIPCBase", "null context, camera object!");
            return;
        }
        if (isPlaying()) {
            // A user snapshot gets a unique timestamped file under the device's folder; other
            // snapshots overwrite one temporary file per device.
            String picPath = fromUser ? buildSnapshotPath(this) : buildTempSnapshotPath(this);
            this.snapshotPath = picPath;
            this.userAction.set(fromUser);
            // Exceptions from init are only logged; snapshotPath and userAction keep the values
            // set just above.
            try {
                camera.init(AppContext.getInstance().getAppContext(), picPath);
            } catch (Exception e) {
                Logs.debug("WsIPCBase", "ipc snap err--" + Log.getStackTraceString(e));
            }
        }
    }

    public void takeViewerSnapshot(final PlayerListener viewer, boolean fromUser) {
        // Calls within 1200 ms of the last accepted one are dropped. For example, with the last
        // call at 5000 a call at 6000 gives 1000 < 1200 and returns, while one at 6300 passes. The
        // throttle also covers the takeSnapshot fallback below.
        final long now = SystemClock.uptimeMillis();
        if (lastSnapshotTime > 0L && now - lastSnapshotTime < 1200) {
            return;
        }
        lastSnapshotTime = now;
        // Only a GlMediaPlayer viewer captures the frame itself; any other viewer falls back to
        // the camera capture in takeSnapshot.
        if (!(viewer instanceof GlMediaPlayer)) {
            takeSnapshot(fromUser);
            return;
        }

        final InitListener camera = getCamera();
        if (camera == null) {
            Logs.error("WsIPCBase", "null context, camera object!");
            return;
        }

        if (isPlaying()) {
            final String picPath = fromUser ? buildSnapshotPath(this) : buildTempSnapshotPath(this);
            this.snapshotPath = picPath;
            this.userAction.set(fromUser);
            final String savePath = picPath;

            // The captured bitmap is written to the path chosen above. onReady runs only when
            // saving succeeds, and it gets the same camera object so its identity check passes.
            viewer.captureFrame(new AsyncCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    boolean saved = FileUtils.saveBitmap(bitmap, 75, savePath);
                    Logs.debug("save snapshot#" + savePath + "-" + saved);
                    if (saved) {
                        onReady(camera);
                    }
                }

                @Override
                public void onError(int code, Exception e) {
                    // On a capture error nothing is saved or scanned, and listeners get no onSaved
                    // call.
                    Logs.debug("snapshot snapshot err=" + e);
                }
            });
        }
    }

    /**
     * 视图状态监听
     ***/
    public void addStatusListener(PlayStatusListener listener) {
        if (listener != null) {
            // Adds only when CollectionUtils.indexOf does not find the listener, so repeated calls do
            // not register it twice.
            if (CollectionUtils.indexOf(statusListeners, listener) < 0) {
                statusListeners.add(new WeakReference<>(listener));
            }
        }
    }

    public void removeStatusListener(PlayStatusListener listener) {
        // Removes the entry at the index CollectionUtils.indexOf returns; a negative index means
        // the listener was not registered, and nothing changes.
        if (listener != null) {
            int index = CollectionUtils.indexOf(statusListeners, listener);
            if (index >= 0) {
                statusListeners.remove(index);
            }
        }
    }

    /***
     * 数据预览监听
     ***/
    public void setFrameListener(FrameListener listener) {
        this.dataListener = listener;
    }

    /**
     * 设置Ipc的独有扩展字段
     *
     * @param data
     */
    @Override
    public void setExtraData(String data) {
        // Null or empty data resets to a default IpcSetting rather than parsing.
        if (!TextUtils.isEmpty(data)) {
            extraInfo = JsonUtils.fromJson(data, IpcSetting.class);
        } else {
            extraInfo = new IpcSetting();
        }
    }

    @Override
    public String getExtraData() {
        // Recreated on demand so toJson always gets an object, even after setExtraData stored a
        // null result.
        if (extraInfo == null) {
            extraInfo = new IpcSetting();
        }
        return JsonUtils.toJson(extraInfo);
    }

    /**
     * 返回播放状态
     *
     * @return {@link PlayStatus}
     */
    public PlayStatus getPlayStatus() {
        return this.playStatus;
    }

    protected void setPlayStatus(PlayStatus status) {
        // Repeating the current status does nothing. This keeps the timeout from being posted
        // twice and lets listeners hear each change only once.
        if (this.playStatus.equals(status)) return;

        // Entering TryPlaying schedules the timeout for 10 * 1000 = 10000 ms; any other status,
        // such as Playing, cancels it. If no change arrives in time, TimeoutTask reports
        // IdleUnknownErr through onPlayStatus.
        if (PlayStatus.TryPlaying == status) {
            //延时操作
            timeoutTask.ipcRef = new WeakReference<>(BaseIPC.this);
            handler.postDelayed(timeoutTask, 10 * 1000);
        } else {
            handler.removeCallbacks(timeoutTask);
        }

        Logs.debug("WsIPCBase", "ipc status changed#" + id + "--stat--" + status);
        // Assigned before notifying, so a listener that calls getPlayStatus sees the new value.
        this.playStatus = status;
        notifyStatusChanged(status);
    }

    public boolean isPlaying() {
        return PlayStatus.Playing.equals(this.playStatus);
    }

    public boolean hasPlayMode() {
        return !PlayMode.None.equals(playMode);
    }

    /**
     * On code 200, pitchConfig is replaced by a new map holding only this type's value under type
     * and its sync type under type + "_type", and then saved locally. rsp, when given, receives
     * the code whether or not it was 200.
     */
    public void setPitchConfig(final String type, final int value, final int syncType, final ResultCallback<Void> rsp) {
        ServiceLocator.getDeviceApi().setTalkVoice(id, type, value, syncType, new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int code, Void aVoid) {
                if (code == 200) {
                    Map<String, Integer> pitchConfig = new HashMap<>();
                    pitchConfig.put(type + "", value);
                    pitchConfig.put(type + "_type", syncType);
                    extraInfo.pitchConfig = pitchConfig;
                    saveLocalData();
                }
                if (null != rsp) {
                    rsp.onResultCallback(code, aVoid);
                }
            }
        });
    }

    public int getPitchValue(String type) {
        // Falls back to 0 when there is no setting, no map, or no entry for type.
        if (extraInfo == null || extraInfo.pitchConfig == null) {
            return 0;
        }
        Integer v = extraInfo.pitchConfig.get(type);
        return (null == v) ? 0 : v;
    }

    public int getPitchType(String type) {
        // Reads the entry under type + "_type", e.g. "bass_type" for type "bass"; falls back to 2
        // when any part is missing.
        if (extraInfo == null || extraInfo.pitchConfig == null) {
            return 2;
        }
        Integer v = extraInfo.pitchConfig.get(type + "_type");
        return (null == v) ? 2 : v;
    }

    /**
     * This setter and the next three have empty bodies here; they do nothing and never call cb
     * unless a subclass overrides them.
     */
    public void setRunStatus(int flag, ResultCallback<Boolean> cb) {
    }

    public void setContinueRecord(int flag, ResultCallback<Boolean> cb) {
    }

    public void setVolume(int flag, ResultCallback<Boolean> cb) {
    }

    public void setAlarmType(int flag, ResultCallback<Boolean> cb) {
    }

    @Override
    public boolean readLocalData() {
        // Succeeds only when the stored record is an IpcDevice. Its IpcSetting then replaces
        // extraInfo. Otherwise the method returns false and leaves extraInfo unchanged.
        DeviceBase device = DeviceDbManager.getInstance().query(id);
        if (device instanceof IpcDevice) {
            IpcSetting local = ((IpcDevice) device).extraInfo;
            // A non-empty ipcId already in memory wins over the stored one. For example, memory
            // "A" with stored "B" keeps "A", while an empty memory value takes "B".
            String ipcId = (this.extraInfo == null) ? null : this.extraInfo.ipcId;
            if (TextUtils.isEmpty(ipcId)) {
                ipcId = local.ipcId;
            }
            extraInfo = local;
            extraInfo.ipcId = ipcId;
            return true;
        }
        return false;

    }

    /**
     * 抓拍完成回调，扫描图片文件
     *
     * @param me 摄像头对象
     */
    @TargetApi(8)
    @Override
    public void onReady(final InitListener me) {
        // Acts only for the current camera with a pending path. The user flag is read and cleared
        // here, so a later automatic snapshot is not reported as user-initiated.
        if (me == getCamera() && !TextUtils.isEmpty(snapshotPath)) {
            boolean fromUser = userAction.get();
            userAction.set(false);

            Logs.debug("WsIPCBase", "on snapshot completed isUserAction:" + fromUser);
            // The listener receives the path and flag as they are now, since snapshotPath can be
            // overwritten by another snapshot before the scan finishes.
            MediaScannerConnection.scanFile(AppContext.getInstance().getAppContext(), new String[]{snapshotPath},
                    new String[]{"image/*"}, new SnapshotScanListener(this, this.snapshotPath, fromUser));
        }
    }

    /**
     * 播放状态回调
     *
     * @param status {ENUM}
     */
    protected void notifyStatusChanged(PlayStatus status) {
        // On the main thread each listener is called at once. From any other thread each call is
        // posted separately to the main handler, so delivery is delayed but keeps list order.
        boolean isMainThread = (Looper.getMainLooper() == Looper.myLooper());
        for (int index = 0; index < statusListeners.size(); index++) {
            final PlayStatusListener listener = statusListeners.get(index).get();
            if (listener != null) {
                if (isMainThread) {
                    listener.onPlayStatus(BaseIPC.this, status);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPlayStatus(BaseIPC.this, status);
                        }
                    });
                }
            }
        }
    }

    protected void notifyMediaSaved(final String path, final boolean isUserAction) {
        // Always posted, even from the main thread; the weak references are resolved when the post
        // runs, not when it is queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < statusListeners.size(); index++) {
                    PlayStatusListener listener = statusListeners.get(index).get();
                    if (listener != null) {
                        listener.onSaved(BaseIPC.this, path, isUserAction);
                    }
                }
            }
        });
    }


    public String getExistingSnapshot() {
        // Looks only at the temporary per-device file and returns null when it has not been
        // written yet.
        String path = buildTempSnapshotPath(this);
        File file = new File(path);
        if (file.exists()) {
            return path;
        }

        return null;
    }

    /**
     * Returns null for a null device. Otherwise it creates the device folder and returns
     * files/ipc/snapshot/<id>/<yyyy-MM-dd-HH-mm-ss>.jpg, so two calls in the same second give the
     * same name.
     */
    public static String buildSnapshotPath(BaseIPC ipc) {
        if (ipc == null) {
            return null;
        }

        String path = AppContext.getInstance().getFilesDir().getAbsolutePath() + SNAPSHOT_DIR + File.separator + ipc.id;
        ensureDirectory(path);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        String picName = dateFormat.format(new Date());
        picName += ".jpg";
        String picPath = path + File.separator + picName;
        return picPath;
    }

    /**
     * Returns null for a null device. Otherwise the result is
     * files/ipc/snapshot/tempHead/<id>.jpg, fixed per device, so each temporary snapshot replaces
     * the previous one.
     */
    public static String buildTempSnapshotPath(BaseIPC ipc) {
        if (ipc == null) {
            return null;
        }

        String path = AppContext.getInstance().getFilesDir().getAbsolutePath() + TEMP_HEAD_DIR;
        ensureDirectory(path);

        String picName = ipc.id + ".jpg";
        String picPath = path + File.separator + picName;
        return picPath;
    }

    /**
     * Returns -1 only when an exception is thrown and 0 otherwise; an existing directory is left
     * untouched.
     */
    private static int ensureDirectory(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Logs.error("WsIPCBase", "ipc mkdir err-" + Log.getStackTraceString(e));
            return -1;
        }
        return 0;
    }

    /**
     * Returns the viewer list for the current mode, or null when the mode is None. PlayTask calls
     * it only after hasPlayMode passes, so it always gets a list there.
     */
    private List<WeakReference<PlayerListener>> getViewers() {
        switch (this.playMode) {
            case Live: {
                return liveViewers;
            }
            case Playback: {
                return playbackViewers;
            }
            default: {
                return null;
            }
        }
    }

    public enum PlayMode {
        //实时预览视频
        Live,
        //远程回放视频
        Playback,
        //无视图/无任务
        None
    }

    /**
     * Static and holding the device weakly, so a pending delayed post does not keep the device
     * alive; when the device is gone, the run does nothing.
     */
    protected static class TimeoutTask implements Runnable {
        public WeakReference<BaseIPC> ipcRef;

        @Override
        public void run() {
            if (ipcRef != null) {
                BaseIPC ipc = ipcRef.get();
                if (ipc != null) {
                    ipc.onPlayStatus(PlayStatus.IdleUnknownErr);
                    ipc.setRecordTimer(105, 1001, 10000);
                }
            }
        }
    }

    /**
     * 按当前播放模式启动预览或回放
     **/
    public class PlayTask implements Runnable {
        /**
         * Weak reference to the viewer to start. Like the other fields, callers set it before run.
         */
        public WeakReference<PlayerListener> viewerRef;
        public boolean audioEnabled = true;
        public QualityLevel quality = QualityLevel.QualityHigh;
        public boolean lowLatency = false;
        public int frameRate = 15;
        public String playbackFile = "";

        protected PlayTask() {
        }

        @Override
        public void run() {
            // Each guard returns silently. A run starts anything only when the device is remote,
            // connected, the viewer is still alive, status is Ready and a play mode is set.
            if (!IpcManager.isRemoteDevice(BaseIPC.this)) {
                return;
            }

            if (!isRemoteConnected()) {
                return;
            }

            PlayerListener viewer = (viewerRef == null) ? null : viewerRef.get();
            if (viewer == null) {
                return;
            }

            Logs.debug("WsIPCBase", "play--status=" + playStatus);
            if (!playStatus.equals(PlayStatus.Ready) || !hasPlayMode()) {
                return;
            }

            // Every live viewer of the current mode gets event 0, not only the viewer being
            // started.
            List<WeakReference<PlayerListener>> viewers = getViewers();
            for (WeakReference<PlayerListener> vwr : viewers) {
                PlayerListener viewer1 = vwr.get();
                if (viewer1 != null) {
                    viewer1.onPlayEvent(BaseIPC.this, 0);
                }
            }

            // TryPlaying is set before the subclass start call, so the 10-second timeout is
            // already running while the stream starts.
            setPlayStatus(PlayStatus.TryPlaying);

            switch (playMode) {
                case Live: {
                    // audioEnabled is passed in the bindViewer position of startLiveInternal and
                    // startPlaybackInternal.
                    startLiveInternal(viewer, audioEnabled, quality, frameRate, lowLatency);
                    break;
                }
                case Playback: {
                    startPlaybackInternal(viewer, audioEnabled, playbackFile);

                    break;
                }
                default:
                    break;
            }
        }
    }

    @TargetApi(8)
    public static class SnapshotScanListener implements MediaScannerConnection.OnScanCompletedListener {
        private boolean isUserAction = false;

        private WeakReference<BaseIPC> ipcRef;
        private String filePath;

        public SnapshotScanListener(BaseIPC ipc, String path, boolean isUserAction) {
            ipcRef = new WeakReference<>(ipc);
            filePath = path;
            this.isUserAction = isUserAction;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            BaseIPC ipc = ipcRef.get();
            if (ipc != null) {
                Logs.verbose("WsIPCBase", "#" + ipc.id + "Scanned " + path + ":" + uri);
                ipc.notifyMediaSaved(this.filePath, isUserAction);
            }
        }
    }
}
