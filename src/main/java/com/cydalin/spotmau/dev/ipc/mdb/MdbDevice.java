/*
 * Models one family of IPC device whose settings and status live in an MdbInfo held in the
 * inherited deviceInfo field. Every setter sends the attribute to the device through reqSetAttr or
 * reqSetAttrs, and mirrors the new value into MdbInfo only when the reply code is 200. Getters
 * read MdbInfo back and fall back to fixed defaults when deviceInfo is some other type.
 * transformRealTimeStatus replaces deviceInfo with each parsed status report and keeps
 * extraInfo.ipcId in step, and initSession later reads that id to open the peer-to-peer session.
 * Live play first passes a real-time status check, talkback audio flows from a RemoteSpeakHelper
 * into that session, and a cached power-saving record is fetched over HTTP with one retry.
 * Capability checks rest on firmware versions, product ids, the config feature list, or which keys
 * the last status JSON contains.
 */
package com.cydalin.spotmau.dev.ipc.mdb;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.core.av.AvUtils;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.p2p.spotmau.SpotmauIpcChannel;
import com.cydalin.core.p2p.spotmau.SpotmauPacketFactory;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.opera.OperaApiV3;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.PpcsSession;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.RemoteSpeakHelper;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.bean.MdbExtendInfoRes;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.bean.MdbPowerSavingReq;
import com.cydalin.spotmau.dev.ipc.bean.MdbRecordsRes;
import com.cydalin.spotmau.dev.ipc.bean.PowerSaving;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.bean.RecordsRequestType;
import com.cydalin.spotmau.dev.ipc.listener.BufferListener;
import com.cydalin.spotmau.dev.ipc.listener.ProtectedInfoApi;
import com.cydalin.spotmau.exception.ResponseCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * IPC device whose whole state sits in deviceInfo, which the constructor sets to an MdbInfo. Many
 * setters cast deviceInfo to MdbInfo without a check, so a 200 reply while deviceInfo holds
 * another type would throw ClassCastException inside the callback.
 */
public class MdbDevice extends IpcDevice {

    /**
     * Taken lazily from IpcManager the first time setRecordConfig runs. setSpeed uses it to stop
     * the microphone stream for this device id, and does nothing while it is still null.
     */
    private RemoteSpeakHelper streamManager;
    /**
     * Built once and reused by later setRecordConfig calls, so its lastLevel carries over from one
     * talk session to the next.
     */
    private BufferListener frameListener;
    /**
     * Becomes true in config when the product feature list contains SUPPORT_MDSC. It stays false
     * until config has run, and nothing sets it back to false.
     */
    private boolean supportMdsc = false;
    /**
     * Becomes true in config when one entry of the product feature list is the empty string. Like
     * supportMdsc, it is only ever raised, never cleared.
     */
    private boolean hasEmptyFeature = false;

    /**
     * Puts a fresh MdbInfo into deviceInfo right away, so the instanceof MdbInfo checks in the
     * getters pass before any status has arrived. Until then they return MdbInfo's field defaults.
     */
    public MdbDevice(String id, int productId, CategoryType categoryType) {
        super(id, productId, categoryType);
        deviceInfo = new MdbInfo();
    }

    @Override
    public void config() {
        // The parent configuration runs first, and only then is the feature list scanned.
        super.config();
        List<String> features = ProductManager.DeviceFactory.getInstance().getFeatureList(productId);
        // A null or empty feature list leaves both flags false. Each entry is tested against both
        // names, so one list can raise both flags.
        if (features != null && features.size() > 0) {
            for (String feature : features) {
                if ("".equals(feature)) {
                    hasEmptyFeature = true;
                }
                if ("SUPPORT_MDSC".equals(feature)) {
                    supportMdsc = true;
                }
            }
        }
    }

    /**
     * Same as the three-argument constructor, with the category fixed to MDB.
     */
    public MdbDevice(String id, int productId) {
        this(id, productId, CategoryType.MDB);
    }

    public boolean supportsFeatureV200Product() {
        // Only product 2603 is gated on firmware 2.00.00. Every other product id returns true
        // without a version check.
        if (productId == 2603) {
            return supportVersion("2.00.00");
        }
        return true;
    }

    public boolean supportsFeatureV205() {
        return supportVersion("2.05.00");
    }

    public boolean supportsFeatureV206() {
        return supportVersion("2.06.00");
    }

    @Override
    public void initSession() {
        // One packet factory is shared by the session and its connection, so both build and parse
        // packets the same way.
        SpotmauPacketFactory factory = new SpotmauPacketFactory();
        // Passes 12, 8000 and 16 / 8 to the audio channel. The last argument is evaluated at
        // compile time and equals 2.
        IpcAudioChannel audioChannel = new IpcAudioChannel(12, 8000, 16 / 8);
        // Reads extraInfo.ipcId directly, so extraInfo must be non-null by this point.
        // transformRealTimeStatus creates it and fills the id from the device's p2p_id.
        ppcsSession = new PpcsSession(extraInfo.ipcId, factory, audioChannel, false, true);
        // The connection is attached after the session exists, because SpotmauIpcChannel takes the
        // session as a constructor argument.
        ppcsSession.setConnection(new SpotmauIpcChannel(ppcsSession, factory, false));
    }

    @Override
    protected void query(AdapterType adapterType, final com.cydalin.common.ResultCallback<String> callback) {
        // The names come from reflection over MdbInfo's declared fields, so adding a field to
        // MdbInfo also adds it to this query.
        String[] names = getAllAttrNames();
        List<String> nameList = Arrays.asList(names);
        // MdbDevice2 instances pass a count of 10. Every other instance passes the size of the
        // whole list, for example 40 when MdbInfo declares 40 fields.
        if (this instanceof MdbDevice2) {
            reqGetAttrByCount(adapterType, 10, nameList, null, callback);
        } else {
            reqGetAttrByCount(adapterType, nameList.size(), nameList, null, callback);
        }
    }

    public boolean isDoorbellProduct() {
        // True for exactly three product ids: 2604, 2605 and 2607.
        return productId == 2604 || productId == 2605 || productId == 2607;
    }

    public boolean supportsFeatureV200() {
        return supportVersion("2.00.00");
    }

    public boolean supportsFeatureV150() {
        return supportVersion("1.50.00");
    }

    public boolean supportsFeatureV208() {
        return supportVersion("2.08.00");
    }

    public boolean supportsFeatureV210A() {
        return supportVersion("2.10.00");
    }


    public boolean supportsFeatureV210B() {
        return supportVersion("2.10.00");
    }

    public boolean isMdscSupported() {
        // Reflects only what config found, and is false if config has not run.
        return supportMdsc;
    }

    public boolean hasEmptyFeature() {
        return hasEmptyFeature;
    }

    @Override
    protected boolean supportsPlayMode(BaseIPC.PlayMode mode) {
        // Live is the only mode this device reports as supported. Every other PlayMode value,
        // Playback included, returns false.
        switch (mode) {
            case Live:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void startPlaybackFile(com.cydalin.spotmau.dev.ipc.listener.PlayerListener listener, int encode, String uri) {
        // The parent starts playback first, then the listener is switched to PTS-based sync, so
        // the listener's sync mode is set only after the parent call returns.
        super.startPlaybackFile(listener, encode, uri);
        listener.setSyncMode(IMediaPlayer.SyncMode.Pts);
    }

    @Override
    public void setRecordConfig(int encode, int sampleRate, int channels) {
        // Fetched once and kept, so later calls reuse the same helper instance.
        if (streamManager == null) {
            streamManager = IpcManager.getInstance().getSpeakHelper();
        }
        // Built only when absent, so calling setRecordConfig several times keeps one listener and
        // its volume history.
        if (frameListener == null) {
            frameListener = new BufferListener() {
                long lastTime = -1;
                double lastLevel = 0;

                @Override
                public void onBuffer(byte[] wrapBytes, int length, byte[] buffer, int bufferLength) {
                    // Wall-clock milliseconds are used as the packet timestamp and as the time
                    // passed to player.onTimestamp.
                    long now = System.currentTimeMillis();
                    // Buffers that arrive while no session exists are dropped. Volume reporting
                    // below still runs for them.
                    if (ppcsSession != null) {
                        ppcsSession.sendAudioPacket(wrapBytes, now, 5);
                    }
                    lastTime = now;
                    //回调音量
                    if (player != null) {
                        //判断比较大的变化,只要在变化发生的时候通知,不变化不需要通知
                        double currLevel = AvUtils.calcVolume(buffer, bufferLength);
                        // Reports only changes larger than 0.2 from the last reported level.
                        // Starting from lastLevel 0, a level of 0.15 is not reported; 0.35 is
                        // reported and becomes the new lastLevel; a later 0.30 differs by only
                        // 0.05 and is not reported.
                        if (Math.abs(currLevel - lastLevel) > 0.2) {
                            player.onTimestamp(now, currLevel);
                            lastLevel = currLevel;
                        }
                    }
                }
            };
        }
        // The sink is set before startSpeak, so the first captured buffers already reach
        // frameListener. The requested encode value is not used here; only sampleRate and channels
        // reach the helper.
        streamManager.setSink(frameListener);
        streamManager.startSpeak(id, sampleRate, channels);
    }

    @Override
    public void setSpeed(int speed) {
        // The speed argument is ignored. The call only stops the microphone stream for this device
        // id, and does nothing if setRecordConfig never created the helper.
        if (streamManager != null) {
            streamManager.stopSpeak(id);//停止发送麦克风PCM数据
        }
    }

    public void play() {
        // The path taken depends on the inherited playMode. A mode that is neither Live nor
        // Playback starts nothing.
        playByMode();
    }

    private void playFromParent() {
        // Runs the inherited playTask on the calling thread instead of posting it.
        playTask.run();
    }

    private void playByMode() {
        if (BaseIPC.PlayMode.Live.equals(playMode)) {//实时视频
            // Status is reset to Idle before the check, so a failed check always moves from Idle
            // to IdleUnknownErr.
            playStatus = PlayStatus.Idle;
            // elapsedRealtime is monotonic, so the duration sent to setRecordTimer is unaffected
            // by wall-clock changes.
            final long start = SystemClock.elapsedRealtime();
            //实时画面检测
            queryRealTimeStatus(new com.cydalin.common.ResultCallback() {
                @Override
                public void onResultCallback(int code, Object result) {
                    onResult(code, (String) result);
                }

                public void onResult(int code, String response) {
                    // Only a success code goes on to the parent's play task. Any other code ends
                    // the attempt without playing.
                    if (ResponseCodes.isSuccessCode(code)) {
                        playFromParent();
                    } else {
                        // Code 1000 is reported as -1, and other failure codes are passed through
                        // unchanged. A failure with code 1000 after 350 ms records
                        // setRecordTimer(103, -1, 350), while code 500 after 350 ms records
                        // setRecordTimer(103, 500, 350).
                        if (1000 == code) {
                            setRecordTimer(103, -1, (int) (SystemClock.elapsedRealtime() - start));
                        } else {
                            setRecordTimer(103, code, (int) (SystemClock.elapsedRealtime() - start));
                        }
                        onPlayStatus(PlayStatus.IdleUnknownErr);
                    }
                }
            });
        } else if (BaseIPC.PlayMode.Playback.equals(playMode)) {//回放
            // Playback mode skips the real-time status check and plays at once.
            playFromParent();
        }
    }

    public void getPowerSaving(com.cydalin.common.ResultCallback<DeviceMarker> callback) {
        // Plain alias of fetchPowerSaving.
        fetchPowerSaving(callback);
    }

    public void fetchPowerSaving(final com.cydalin.common.ResultCallback<DeviceMarker> callback) {
        if (deviceInfo instanceof MdbInfo && callback != null) {
            // On a cache hit the caller gets code 200 with the cached record at once, before the
            // refresh request below is sent.
            if (((MdbInfo) deviceInfo).power_saving != null) {
                callback.onResultCallback(200, ((MdbInfo) deviceInfo).power_saving);
                // The refresh goes out with a null callback and retry enabled.
                startLiveLowQuality((com.cydalin.common.ResultCallback<DeviceMarker>) null, true);
                return;
            }
        }
        // Reached when nothing is cached, when deviceInfo is not an MdbInfo, or when the callback
        // is null. In each of these cases the request carries the caller's callback.
        startLiveLowQuality(callback, true);
    }

    /**
     * Asynchronous HTTP fetch of the power-saving record. The retry flag allows one resend after a
     * transport failure: a first failure calls again with retry false, and a second failure
     * reports -1.
     */
    private void startLiveLowQuality(final com.cydalin.common.ResultCallback<DeviceMarker> callback, final boolean retry) {
        MdbPowerSavingReq req = new MdbPowerSavingReq();
        req.device_id = id;
        // A new V4 service configured for HTTPS is created on every call, with the device id as
        // the only request field set here.
        Call<ApiResponse<MdbExtendInfoRes.MdbExtendInf>> call = ApiServiceFactory.createServiceV4(ProtectedInfoApi.class, new ApiConfig.Builder().https(true).build())
                .getProtectedInfo(req);
        call.enqueue(new Callback<ApiResponse<MdbExtendInfoRes.MdbExtendInf>>() {
            @Override
            public void onResponse(Call<ApiResponse<MdbExtendInfoRes.MdbExtendInf>> call, Response<ApiResponse<MdbExtendInfoRes.MdbExtendInf>> response) {
                ApiResponse<MdbExtendInfoRes.MdbExtendInf> res = response.body();
                // With a null callback the whole response is ignored, including the cache write
                // below.
                if (callback != null) {
                    if (null != res && res.status == 200) {
                        // A body with status 200 but no mdb_power_saving is reported as code 1007
                        // with a null result, and the cache is left as it was.
                        if (res.result != null && res.result.mdb_power_saving != null) {
                            ((MdbInfo) deviceInfo).power_saving = res.result.mdb_power_saving;
                            callback.onResultCallback(200, ((MdbInfo) deviceInfo).power_saving);
                        } else {
                            callback.onResultCallback(1007, null);
                        }
                    } else {
                        // With no parsable body, the HTTP status code is reported instead. A 500
                        // reply without a body reports 500, while a body with status 403 reports
                        // 403 whatever the HTTP code was.
                        callback.onResultCallback(null != res ? res.status : response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<MdbExtendInfoRes.MdbExtendInf>> call, Throwable t) {
                Logs.debug("", "req extend data internal data error:" + HttpHelper.toErrorCode(t));
                // Only transport failures reach this method and get retried. Bad statuses in
                // onResponse are never retried.
                if (retry) {
                    startLiveLowQuality(callback, false);
                } else if (callback != null) {
                    callback.onResultCallback(-1, null);
                }
            }
        });
    }

    @Override
    public com.cydalin.common.json.JsonResult transformRealTimeStatus(String response) {
        // A null response returns null and leaves deviceInfo and extraInfo untouched.
        if (null != response) {
            // Parses into a fresh MdbInfo, and only a result of that type updates device state.
            com.cydalin.common.json.JsonResult result = new MdbInfo().fromJson(response);
            if (result instanceof MdbInfo) {
                MdbInfo mdbInfo = (MdbInfo) result;
                // deviceInfo is replaced wholesale, so every value mirrored locally by a setter is
                // overwritten by what the device reported.
                deviceInfo = mdbInfo;
                // ipc_id is taken from the device-reported p2p_id, which initSession later uses
                // through extraInfo.ipcId.
                deviceInfo.ipc_id = mdbInfo.p2p_id;

                if (!TextUtils.isEmpty(deviceInfo.ipc_id)) {
                    if (extraInfo == null) {
                        extraInfo = new IpcSetting();
                    }
                    // Local data is saved only when the id is new or has changed, not on every
                    // status report. If the stored id is A and the report says B, the stored id
                    // becomes B and is saved; a second report of B saves nothing.
                    if (TextUtils.isEmpty(extraInfo.ipcId)
                            || !extraInfo.ipcId.equals(deviceInfo.ipc_id)) {//当前设备ipc信息属性和本地存储数据不一致需要保存起来进行更新
                        extraInfo.ipcId = deviceInfo.ipc_id;
                        saveLocalData();
                    }
                }
            }
            // A parse result that is not an MdbInfo is still returned, but deviceInfo stays as it
            // was.
            return result;
        }
        return null;
    }

    @Override
    public boolean isPlaybackSupported() {
        // Depends entirely on the cached power-saving record from fetchPowerSaving, and returns
        // false until one has been stored.
        if (deviceInfo instanceof MdbInfo) {
            if (((MdbInfo) deviceInfo).power_saving != null) {
                PowerSaving psd = ((MdbInfo) deviceInfo).power_saving;
                Logs.debug("", "power saving psd:" + psd);
                // Only enable equal to 1 returns true. Any other value returns false.
                if (psd.enable == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSdSupported() {
        // False only for product 2603. This also gates isAudioSupported.
        return productId != 2603;
    }

    @Override
    public boolean isAudioSupported() {
        // Needs both SD support for the product and talkback equal to 0. Product 2603 therefore
        // always returns false.
        if (isSdSupported() && deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).talkback == 0;
        }
        return false;
    }

    @Override
    public boolean isRecording() {
        if (deviceInfo instanceof MdbInfo) {
            // True only while capt_vid_status is 1.
            return ((MdbInfo) deviceInfo).capt_vid_status == 1;
        }
        return false;
    }

    @Override
    public void setMicMuted(boolean mute) {
        // Changes only the local copy and sends nothing to the device. Muting writes 1, so
        // isRecording returns true until the next status report replaces deviceInfo.
        if (deviceInfo instanceof MdbInfo) {
            ((MdbInfo) deviceInfo).capt_vid_status = mute ? 1 : 0;
        }
    }

    @Override
    public int getCaptureTime() {
        if (deviceInfo instanceof MdbInfo) {
            // Holds whatever the last status report or fetchVersion left in the cache. Returns 0
            // when deviceInfo is not an MdbInfo.
            return ((MdbInfo) deviceInfo).capt_vid_time;
        }
        return 0;
    }

    //SD卡总容量
    @Override
    public int getVolume() {
        // This override of getVolume returns the sd_total_cap field, and 0 when deviceInfo is not
        // an MdbInfo.
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).sd_total_cap;
        }
        return 0;
    }

    //SD卡已使用容量
    @Override
    public int getDefaultValue() {
        // This override of getDefaultValue returns sd_used_cap, and 0 when deviceInfo is not an
        // MdbInfo.
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).sd_used_cap;
        }
        return 0;
    }

    //SD卡清空
    @Override
    public void onReset() {
        // Only zeroes the local field; no request goes to the device, so the next status report
        // restores the device's figure.
        if (deviceInfo instanceof MdbInfo) {
            ((MdbInfo) deviceInfo).sd_used_cap = 0;
        }
    }

    //系统总容量
    public int getSysTotalCap() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).sys_total_cap;
        }
        return 0;
    }

    //系统已使用容量
    public int getSysUsedCap() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).sys_used_cap;
        }
        return 0;
    }

    //曝光补偿(亮度)
    public int getExposureCompensation() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).exposure_compensation;
        }
        return 0;
    }

    /**
     * Template for most setters below: send one attribute, copy value into MdbInfo only on code
     * 200, then pass the code and result to the caller whatever they are. Failures leave the local
     * value unchanged.
     */
    public void setExposureCompensation(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // The untyped callback is bridged to onResult, which casts the result to Boolean. A
        // non-Boolean result would throw ClassCastException.
        reqSetAttr(new Attribute("exposure_compensation", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).exposure_compensation = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //呼叫铃声
    public int getRingCall() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).ring_call;
        }
        return 0;
    }

    public void setRingCall(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern as setExposureCompensation, for ring_call.
        reqSetAttr(new Attribute("ring_call", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).ring_call = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //观看铃声
    public int getRingView() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).ring_view;
        }
        return 0;
    }

    public void setRingView(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for ring_view.
        reqSetAttr(new Attribute("ring_view", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).ring_view = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //振铃动作类型
    public int getRingActionType() {
        // A missing ring_action object reads as 0, the same value returned when deviceInfo is not
        // an MdbInfo.
        if (deviceInfo instanceof MdbInfo && ((MdbInfo) deviceInfo).ring_action != null) {
            return ((MdbInfo) deviceInfo).ring_action.action;
        }
        return 0;
    }

    //振铃动作时间
    public int getRingActionTime() {
        if (deviceInfo instanceof MdbInfo && ((MdbInfo) deviceInfo).ring_action != null) {
            return ((MdbInfo) deviceInfo).ring_action.time;
        }
        return 0;
    }

    public void setRingAction(final int action, final int time, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // The action and time are sent together as one structured attribute, so they cannot be
        // changed separately.
        final MdbInfo.MdbAction mdbAction = new MdbInfo.MdbAction();
        mdbAction.action = action;
        mdbAction.time = time;

        reqSetAttr(new Attribute("ring_action", mdbAction), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                // On success the very object that was sent is stored as the local ring_action.
                if (200 == code) {
                    ((MdbInfo) deviceInfo).ring_action = mdbAction;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //振铃间隔
    public int getRingActionInterval() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).ring_action_interval;
        }
        return 0;
    }

    public void setRingActionInterval(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for ring_action_interval.
        reqSetAttr(new Attribute("ring_action_interval", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).ring_action_interval = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //移动侦测开关状态
    @Override
    public int getPreviewWidth() {
        if (deviceInfo instanceof MdbInfo) {
            // This override of getPreviewWidth returns the motion_detect switch, and 0 when
            // deviceInfo is not an MdbInfo.
            return ((MdbInfo) deviceInfo).motion_detect;
        }
        return 0;
    }

    public void setMotionDetect(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        List<Attribute> attrList = new ArrayList<>();
        attrList.add(new Attribute("motion_detect", value));
        // Turning motion detection off also sends hover_alert_status 0, and on firmware 2.06 or
        // later ring_key_light_config 0, all in one request. Turning it on sends motion_detect
        // alone. With value 0 on 2.06 the list holds three attributes.
        if (value == 0) {
            attrList.add(new Attribute("hover_alert_status", value));
            if (supportsFeatureV206()) {
                attrList.add(new Attribute("ring_key_light_config", value));
            }
        }
        // The whole list goes out as one request, so the reply code covers all attributes in it
        // together.
        reqSetAttrs(attrList, new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).motion_detect = value;
                    //移动侦测关闭,需要同步关闭徘徊告警和ring_key_light_config
                    if (value == 0) {
                        ((MdbInfo) deviceInfo).hover_alert_status = value;
                        // The version is checked again at reply time, so the local mirror matches
                        // the request only if supportVersion gives the same answer at both
                        // moments.
                        if (supportsFeatureV206()) {
                            ((MdbInfo) deviceInfo).ring_key_light_config = value;
                        }
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getPreviewHeight() {
        if (deviceInfo instanceof MdbInfo) {
            // This override of getPreviewHeight returns motion_detect_pic.
            return ((MdbInfo) deviceInfo).motion_detect_pic;
        }
        return 0;
    }

    @Override
    public int getSampleRate() {
        if (deviceInfo instanceof MdbInfo) {
            // This override of getSampleRate returns motion_detect_video.
            return ((MdbInfo) deviceInfo).motion_detect_video;
        }
        return 0;
    }

    public void setMotionDetectPicVideo(final int picture, final int video, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Both values go out in one request and are mirrored together, so a failure leaves both
        // local values unchanged.
        List<Attribute> attrList = Arrays.asList(
                new Attribute("motion_detect_pic", picture),
                new Attribute("motion_detect_video", video));
        reqSetAttrs(attrList, new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).motion_detect_pic = picture;
                    ((MdbInfo) deviceInfo).motion_detect_video = video;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //移动侦测间隔
    public int getMotionDetectInterval() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).motion_detect_interval;
        }
        return 0;
    }

    public void setMotionDetectInterval(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for motion_detect_interval.
        reqSetAttr(new Attribute("motion_detect_interval", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).motion_detect_interval = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //徘徊告警开关
    public int getHoverAlertStatus() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).hover_alert_status;
        }
        return 0;
    }

    public void setHoverAlertStatus(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        List<Attribute> attrList = new ArrayList<>();
        attrList.add(new Attribute("hover_alert_status", value));
        // Enabling hover alert while motion detection is off adds motion_detect 1 to the same
        // request. Disabling hover alert never touches motion_detect. The direct cast here needs
        // deviceInfo to be an MdbInfo when this setter is called.
        if (value == 1 && ((MdbInfo) deviceInfo).motion_detect == 0) {
            attrList.add(new Attribute("motion_detect", value));
        }
        //tips:徘徊侦测开启，自动开启家侦测
        reqSetAttrs(attrList, new com.cydalin.common.ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object result) {
                        onResult(code, (Boolean) result);
                    }

                    public void onResult(int code, Boolean result) {
                        if (200 == code) {
                            ((MdbInfo) deviceInfo).hover_alert_status = value;
                            //徘徊侦测开启,需要同步打开移动（家）侦测
                            if (value == 1) {
                                ((MdbInfo) deviceInfo).motion_detect = value;
                            }
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                }
        );

    }

    //徘徊告警阈值
    public int getHoverAlertThreshold() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).hover_alert_threshold;
        }
        return 0;
    }

    public void setHoverAlertThreshold(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for hover_alert_threshold.
        reqSetAttr(new Attribute("hover_alert_threshold", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).hover_alert_threshold = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public int getHoverAlertActionType() {
        // A missing hover_alert_action reads as 0.
        if (deviceInfo instanceof MdbInfo && ((MdbInfo) deviceInfo).hover_alert_action != null) {
            return ((MdbInfo) deviceInfo).hover_alert_action.action;
        }
        return 0;
    }

    public int getHoverAlertActionTime() {
        if (deviceInfo instanceof MdbInfo && ((MdbInfo) deviceInfo).hover_alert_action != null) {
            return ((MdbInfo) deviceInfo).hover_alert_action.time;
        }
        return 0;
    }

    public void setHoverAlertAction(final int action, final int time, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Action and time travel together as one structured attribute, and the sent object is kept
        // as the local copy on success.
        final MdbInfo.MdbAction hoverAction = new MdbInfo.MdbAction();
        hoverAction.action = action;
        hoverAction.time = time;

        reqSetAttr(new Attribute("hover_alert_action", hoverAction), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).hover_alert_action = hoverAction;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }


    public int getPickAlert() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).pick_alert;
        }
        return 0;
    }

    public void setPickAlert(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for pick_alert.
        reqSetAttr(new Attribute("pick_alert", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).pick_alert = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //Resol 分辨率
    public int getResol() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).resol;
        }
        return 0;
    }

    public void setResol(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for resol.
        reqSetAttr(new Attribute("resol", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).resol = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public int getIndoorBln() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).indoor_bln;
        }
        return 0;
    }

    public void setIndoorBln(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for indoor_bln.
        reqSetAttr(new Attribute("indoor_bln", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).indoor_bln = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public int getTalkback() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).talkback;
        }
        return 0;
    }

    /**
     * Same pattern, for talkback. The stored value feeds isAudioSupported, which needs it to be 0.
     */
    public void setTalkback(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("talkback", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).talkback = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //ring_key_light_config
    public int getRingKeyLightConfig() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).ring_key_light_config;
        }
        return 0;
    }

    public void setRingKeyLightConfig(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        List<Attribute> attrList = new ArrayList<>();
        attrList.add(new Attribute("ring_key_light_config", value));
        // Same coupling as setHoverAlertStatus: enabling the light while motion detection is off
        // also sends motion_detect 1. The direct cast needs deviceInfo to be an MdbInfo.
        if (value == 1 && ((MdbInfo) deviceInfo).motion_detect == 0) {
            attrList.add(new Attribute("motion_detect", value));
        }
        reqSetAttrs(attrList, new com.cydalin.common.ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object result) {
                        onResult(code, (Boolean) result);
                    }

                    public void onResult(int code, Boolean result) {
                        if (200 == code) {
                            ((MdbInfo) deviceInfo).ring_key_light_config = value;
                            //开启时需要同步打开移动侦测
                            if (value == 1) {
                                ((MdbInfo) deviceInfo).motion_detect = value;
                            }
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                }
        );
    }


    @Override
    public String getUid() {
        if (deviceInfo instanceof MdbInfo) {
            // getUid returns the wifi_ssid field here, and null when deviceInfo is not an MdbInfo.
            return ((MdbInfo) deviceInfo).wifi_ssid;
        }
        return null;
    }

    //Signal:WIFI信号强度
    @Override
    public int getSignal() {
        if (deviceInfo instanceof MdbInfo) {
            // Returns 0 when deviceInfo is not an MdbInfo.
            return ((MdbInfo) deviceInfo).signal;
        }
        return 0;
    }

    //PowerValue:剩余电量
    @Override
    public String getPowerValue() {
        if (deviceInfo instanceof MdbInfo) {
            // A string field, so null is returned when deviceInfo is not an MdbInfo.
            return ((MdbInfo) deviceInfo).power_value;
        }
        return null;
    }

    public int getBioassay() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).bioassay;
        }
        return 0;
    }

    public void setBioassay(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for bioassay.
        reqSetAttr(new Attribute("bioassay", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).bioassay = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //HoverAlertFace 默认开启
    public int getHoverAlertFace() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).hover_alert_face;
        }
        // Falls back to 1 rather than 0 when deviceInfo is not an MdbInfo.
        return 1;
    }

    public void setHoverAlertFace(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for hover_alert_face.
        reqSetAttr(new Attribute("hover_alert_face", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).hover_alert_face = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }


    public int getMotionDetectFace() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).motion_detect_face;
        }
        return 0;
    }

    public void setMotionDetectFace(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for motion_detect_face.
        reqSetAttr(new Attribute("motion_detect_face", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).motion_detect_face = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }


    public int getRingCallFace() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).ring_call_face;
        }
        // Falls back to 1, like getHoverAlertFace.
        return 1;
    }

    public void setRingCallFace(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for ring_call_face.
        reqSetAttr(new Attribute("ring_call_face", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).ring_call_face = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public int getHoverAlertFacePush() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).hover_alert_face_push;
        }
        // Falls back to 3 when deviceInfo is not an MdbInfo.
        return 3;
    }

    public void setHoverAlertFacePush(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for hover_alert_face_push.
        reqSetAttr(new Attribute("hover_alert_face_push", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).hover_alert_face_push = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public int getMotionDetectFacePush() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).motion_detect_face_push;
        }
        // Falls back to 3, like getHoverAlertFacePush.
        return 3;
    }

    public void setMotionDetectFacePush(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for motion_detect_face_push.
        reqSetAttr(new Attribute("motion_detect_face_push", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).motion_detect_face_push = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }


    public List<java.lang.Integer> getHoverAlertFacePushConfig() {
        if (deviceInfo instanceof MdbInfo) {
            // Returns the list held inside MdbInfo itself, so a caller that changes it changes the
            // cached state too. Returns null when deviceInfo is not an MdbInfo.
            return ((MdbInfo) deviceInfo).hover_alert_face_push_config;
        }
        return null;
    }

    public void setHoverAlertFacePushConfig(final List<java.lang.Integer> value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // On success the caller's own list object is stored, so later changes the caller makes to
        // it also appear in the cache.
        reqSetAttr(new Attribute("hover_alert_face_push_config", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).hover_alert_face_push_config = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }


    /**
     * Returns the cached list itself, or null when deviceInfo is not an MdbInfo.
     */
    public List<java.lang.Integer> getMotionDetectFacePushConfig() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).motion_detect_face_push_config;
        }
        return null;
    }

    public void setMotionDetectFacePushConfig(final List<java.lang.Integer> value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same list handling as setHoverAlertFacePushConfig, for motion_detect_face_push_config.
        reqSetAttr(new Attribute("motion_detect_face_push_config", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).motion_detect_face_push_config = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public void setRingLeaveMessageDuration(final int t, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for ring_leave_message_duration.
        reqSetAttr(new Attribute("ring_leave_message_duration", t), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (Boolean) result);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).ring_leave_message_duration = t;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public int getRingLeaveMessageDuration() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).ring_leave_message_duration;
        }
        // Falls back to 45 when deviceInfo is not an MdbInfo.
        return 45;
    }

    //空函数处理
    public void setNoop(final int t, final com.cydalin.common.ResultCallback<Boolean> callback) {

    }

    //不支持属性操作处理
    public void setUnsupportedCallback(final int t, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Answers at once with -1 and false without contacting the device. A null callback makes
        // this a no-op.
        if (callback != null) {
            callback.onResultCallback(-1, false);
        }

    }

    public void setScreenBrightness(final int t, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for screen_brightness.
        reqSetAttr(new Attribute("screen_brightness", t), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object resule) {
                onResult(code, (Boolean) resule);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).screen_brightness = t;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //屏幕亮度属性
    public int getScreenBrightness() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).screen_brightness;
        }
        return 0;
    }


    //内侧扬声器
    public void setInsideVolume(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for inside_volume.
        reqSetAttr(new Attribute("inside_volume", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object resule) {
                onResult(code, (Boolean) resule);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).inside_volume = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //内侧扬声器
    public int getInsideVolume() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).inside_volume;
        }
        return 0;
    }

    //外侧铃声
    public void setOutsideVolume(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for outside_volume.
        reqSetAttr(new Attribute("outside_volume", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object resule) {
                onResult(code, (Boolean) resule);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).outside_volume = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //外侧铃声
    public int getOutsideVolume() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).outside_volume;
        }
        return 0;
    }

    public boolean supportsFeatureV210C() {
        // Checks firmware 2.10.00, the same threshold used by supportsFeatureV210A and V210B.
        return supportVersion("2.10.00");
    }

    //来电响铃
    public int getRingTones() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).ring_tones;
        }
        return 0;
    }

    public void setRingTones(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for ring_tones.
        reqSetAttr(new Attribute("ring_tones", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object resule) {
                onResult(code, (Boolean) resule);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).ring_tones = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //来电告警
    public int getAlertTones() {
        if (deviceInfo instanceof MdbInfo) {
            return ((MdbInfo) deviceInfo).alert_tones;
        }
        return 0;
    }

    public void setAlertTones(final int value, final com.cydalin.common.ResultCallback<Boolean> callback) {
        // Same pattern, for alert_tones.
        reqSetAttr(new Attribute("alert_tones", value), new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object resule) {
                onResult(code, (Boolean) resule);
            }

            public void onResult(int code, Boolean result) {
                if (200 == code) {
                    ((MdbInfo) deviceInfo).alert_tones = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    //用于处理不同的事件录像类型
    @Override
    public void queryRecordList(RecordsRequestType rt, com.cydalin.common.ResultCallback<RecordListProvider> callback) {
        // The request must be a GetSpotmauRecordsReq, or the cast throws ClassCastException. The
        // response payload type is set before the parent sends it, so the reply is read as
        // MdbRecordsRes.
        GetSpotmauRecordsReq t = (GetSpotmauRecordsReq) rt;
        t.configResPayload = new MdbRecordsRes();
        super.queryRecordList(t, callback);
    }


    @Override
    public boolean supportsPtz() {
        return false;
    }

    @Override
    public boolean downloadFiles(List<String> names) {
        // True only when the list contains the name power_saving. A null list gives false.
        if (names != null && names.contains("power_saving")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean shareFiles(List<String> names) {
        // True only when the list contains talkback. A null list gives false.
        if (names != null && names.contains("talkback")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean supportsPlayback() {
        if (deviceInfo instanceof MdbInfo) {
            // True only when the cached detach field equals 1.
            return ((MdbInfo) deviceInfo).detach == 1;
        }
        return false;
    }

    @Override
    public boolean uploadFiles(List<String> names) {
        // True only when the list contains detach. A null list gives false.
        if (names != null && names.contains("detach")) {
            return true;
        }
        return false;
    }


    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void fetchSerial(final com.cydalin.common.ResultCallback<String> callback) {
        // The attribute result is ignored. The caller receives the request's code together with
        // extraInfo.ipcId as it stands when the reply arrives.
        reqGetAttrs(new String[]{""}, new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (List<Attribute>) result);
            }

            public void onResult(int code, List<Attribute> result) {
                if (callback != null) {
                    callback.onResultCallback(code, extraInfo.ipcId);
                }
            }
        });
    }

    @Override
    public void fetchVersion(final com.cydalin.common.ResultCallback<Integer> callback) {
        // Requests capture time and capture status, then reports whatever getCaptureTime returns
        // along with the request's code, on success or failure.
        reqGetAttrs(new String[]{"capt_vid_time", "capt_vid_status"}, new com.cydalin.common.ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                onResult(code, (List<Attribute>) result);
            }

            public void onResult(int code, List<Attribute> result) {
                if (callback != null) {
                    callback.onResultCallback(code, getCaptureTime());
                }
            }
        });
    }

    @Override
    public String[] getAllAttrNames() {
        // getDeclaredFields lists every field declared in MdbInfo, private and static ones
        // included, but not inherited ones, and the Java API guarantees no order. The method
        // returns null only when MdbInfo declares no fields.
        Class clazz = MdbInfo.class;
        Field[] fs = clazz.getDeclaredFields();
        if (fs.length > 0) {
            List<String> names = new ArrayList<>();
            for (Field f : fs) {
                names.add(f.getName());
            }
            return names.toArray(new String[0]);
        }
        return null;
    }

    @Override
    public CoapCommandApi getCoapApi() {
        // A new OperaApiV3 bound to this device is built on every call.
        return new OperaApiV3(this);
    }

    @Override
    public int getCoapVer() {
        return COAP_V3;
    }

    @Override
    public int getBitrate() {
        return 0;
    }

    @Override
    public boolean isRemoteSupported() {
        return true;
    }

    public int getDefaultInt() {
        return 0;
    }

    public boolean isEnabledFlag() {
        return true;
    }

    // A setting is supported when the device's last status reports its attribute.
    public boolean supportsBrightness() {
        // Checks only for the key screen_brightness in the last status JSON.
        return reportsAttr("screen_brightness");
    }

    public boolean supportsVolume() {
        // Either volume key is enough. A status that reports only outside_volume still returns
        // true.
        return reportsAttr("inside_volume", "outside_volume");
    }

    public boolean supportsBreathingLight() {
        // Looks for the key indoor_bln.
        return reportsAttr("indoor_bln");
    }

    public boolean supportsCameraLight() {
        // Looks for the key ring_key_light_config.
        return reportsAttr("ring_key_light_config");
    }

    public boolean supportsVideoFormat() {
        // Looks for the key resol.
        return reportsAttr("resol");
    }

    public boolean supportsCallType() {
        // Looks for the key ring_action.
        return reportsAttr("ring_action");
    }

    public boolean isLeaveMessageSupported() {
        // Looks for the key ring_leave_message_duration.
        return reportsAttr("ring_leave_message_duration");
    }

    public boolean isSupportFacePushConfig() {
        // Checks only the motion-detect face push config key. The hover-alert push config key is
        // not consulted.
        return reportsAttr("motion_detect_face_push_config");
    }

    // From 2.06 on, turning motion detection off also turns the camera light off (setMotionDetect).
    public boolean isCameraLightStandalone() {
        return !supportsFeatureV206();
    }

    // MdbDevice2 picks its video format on the IPC settings screen.
    public boolean usesIpcVideoFormat() {
        return false;
    }

    // True when every attribute is synced with the device shadow.
    public boolean isStateSynced() {
        // A null name list counts as synced. Otherwise the check stops at the first attribute that
        // is not synced.
        String[] names = getAllAttrNames();
        if (names != null) {
            for (String name : names) {
                if (!isAttrStateSyn(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when at least one of the given keys is present in the last real-time status JSON.
     * Presence is enough, so a key whose value is JSON null still counts. Given
     * {"inside_volume":3} and the names inside_volume and outside_volume, the result is true.
     */
    protected boolean reportsAttr(String... names) {
        String status = getRealTimeStatus();
        // With no status yet, or an empty one, every capability check built on this method returns
        // false.
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(status);
            for (String name : names) {
                if (json.has(name)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // Malformed status JSON is logged and treated as reporting none of the keys.
            Logs.error("MdbDevice", "bad status json " + e);
        }
        return false;
    }

}
