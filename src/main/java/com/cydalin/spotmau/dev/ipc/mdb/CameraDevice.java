/*
 * Camera IPC device that keeps its state as a cached IpcDeviceInfo, and its getters each read one
 * named field of that cache, e.g. getVolume returns sd_total_cap. initSession builds the PPCS
 * session and channel from extraInfo.ipcId, and audio packets and setAlarmType depend on that
 * session. Setters send one attribute through reqSetAttr and write the value into the cache only
 * on a success code, then pass the result on. transformRealTimeStatus replaces the whole cache
 * from a status JSON and stores the device's ipc id in extraInfo, saving locally when it changes.
 */
package com.cydalin.spotmau.dev.ipc.mdb;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.core.av.AvUtils;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.p2p.spotmau.SpotmauIpcChannel;
import com.cydalin.core.p2p.spotmau.SpotmauPacketFactory;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.opera.OperaApiV3;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.PpcsSession;
import com.cydalin.spotmau.dev.ipc.RemoteSpeakHelper;
import com.cydalin.spotmau.dev.ipc.bean.IpcDeviceInfo;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.listener.BufferListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.exception.ResponseCodes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraDevice extends IpcDevice {
    private RemoteSpeakHelper speakHelper;
    private BufferListener frameListener;

    /**
     * Starts with an empty IpcDeviceInfo so the instanceof-guarded getters return field defaults
     * before the first status arrives.
     */
    public CameraDevice(String id, int modelId) {
        super(id, modelId);
        deviceInfo = new IpcDeviceInfo();
    }

    @Override
    public void initSession() {
        SpotmauPacketFactory packetFactory = new SpotmauPacketFactory();
        IpcAudioChannel audioChannel = new IpcAudioChannel(12, 8000, 2);
        // Reads extraInfo.ipcId, so extraInfo must be non-null here; transformRealTimeStatus is
        // one place that creates it. The channel is built around the session and then installed
        // back on it.
        ppcsSession = new PpcsSession(extraInfo.ipcId, packetFactory, audioChannel, true, false);
        ppcsSession.setConnection(new SpotmauIpcChannel(ppcsSession, packetFactory));
    }

    @Override
    public void startPlaybackFile(PlayerListener player, int type, String source) {
        super.startPlaybackFile(player, type, source);
        // Playback files are synced by presentation timestamps, applied to the player after the
        // base call.
        player.setSyncMode(IMediaPlayer.SyncMode.Pts);
    }

    @Override
    public void setRecordConfig(int type, int sampleRate, int bitRate) {
        // The helper and listener are made once and reused, so lastLevel carries over from one
        // talk session to the next.
        if (speakHelper == null) {
            speakHelper = IpcManager.getInstance().getSpeakHelper();
        }
        if (frameListener == null) {
            frameListener = new BufferListener() {
                double lastLevel = 0.0;
                long lastSendTime = -1L;

                @Override
                public void onBuffer(byte[] encoded, int encodedLength, byte[] pcm, int pcmLength) {
                    long now = System.currentTimeMillis();
                    if (CameraDevice.this.ppcsSession != null) {
                        // Each encoded frame goes out stamped with the current millisecond time;
                        // with no session the frame is dropped, but level reporting below still
                        // runs.
                        CameraDevice.this.ppcsSession.sendAudioPacket(encoded, now, 5);
                    }
                    lastSendTime = now;
                    if (CameraDevice.this.player != null) {
                        double level = AvUtils.calcVolume(pcm, pcmLength);
                        // only report noticeable level changes
                        if (Math.abs(level - lastLevel) > 0.2) {
                            // With lastLevel 0.5, a level of 0.6 is dropped, while 0.75 is
                            // reported and becomes the new baseline, so slow drift shows once it
                            // totals more than 0.2. Since lastLevel starts at 0.0, the first frame
                            // is reported only if its level exceeds 0.2.
                            CameraDevice.this.player.onTimestamp(now, level);
                            lastLevel = level;
                        }
                    }
                }
            };
        }
        // The sink is set before startSpeak so the first encoded frames reach this listener.
        speakHelper.setSink(frameListener);
        speakHelper.startSpeak(id, sampleRate, bitRate);
    }

    @Override
    public void setSpeed(int type) {
        // Stops the talk session started by setRecordConfig; before that call the helper is null
        // and nothing happens.
        if (speakHelper != null) {
            speakHelper.stopSpeak(id);
        }
    }

    @Override
    public void setMicMuted(boolean muted) {
        // Local only: muted stores 1 in capt_vid_status, which isRecording reads, so
        // setMicMuted(true) makes isRecording true until the next status replaces the cache.
        if (deviceInfo instanceof IpcDeviceInfo) {
            ((IpcDeviceInfo) deviceInfo).capt_vid_status = muted ? 1 : 0;
        }
    }

    @Override
    public boolean isLive() {
        // True when run_status is 0; it casts without an instanceof check, so a deviceInfo of
        // another type throws ClassCastException.
        return deviceInfo != null && ((IpcDeviceInfo) deviceInfo).run_status == 0;
    }

    @Override
    public void setRunStatus(final int status, final ResultCallback<Boolean> callback) {
        // A failed request leaves the cached run_status as it was; the caller's callback gets the
        // raw code either way.
        reqSetAttr(new Attribute("run_status", status), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean resultValue) {
                if (ResponseCodes.isSuccessCode(resultCode)) {
                    ((IpcDeviceInfo) deviceInfo).run_status = status;
                }

                if (callback != null) {
                    callback.onResultCallback(resultCode, resultValue);
                }
            }
        });
    }

    @Override
    public void setContinueRecord(final int type, final ResultCallback<Boolean> callback) {
        // Sends enable as given, with type 0 and no time segments; on success the whole cached
        // rec_vid_setting is replaced, so getMaxVolume returns 1 after setContinueRecord(1)
        // succeeds.
        IpcDeviceInfo.RecVidSetting setting = new IpcDeviceInfo.RecVidSetting();
        setting.enable = type;
        setting.type = 0;
        setting.time_segs = null;

        reqSetAttr(new Attribute("rec_vid_setting", setting), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean resultValue) {
                if (ResponseCodes.isSuccessCode(resultCode)) {
                    ((IpcDeviceInfo) deviceInfo).rec_vid_setting = setting;
                }

                if (callback != null) {
                    callback.onResultCallback(resultCode, resultValue);
                }
            }
        });
    }

    @Override
    public int getMaxVolume() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            IpcDeviceInfo.RecVidSetting setting = ((IpcDeviceInfo) deviceInfo).rec_vid_setting;
            // Returns 1 only when the cached setting has enable 1 and type 0; a missing setting
            // gives 0.
            return setting == null ? 0 : (setting.enable == 1 && setting.type == 0 ? 1 : 0);
        }
        return 0;
    }

    @Override
    public boolean isRecording() {
        return deviceInfo != null && ((IpcDeviceInfo) deviceInfo).capt_vid_status == 1;
    }

    @Override
    public int getCaptureTime() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).capt_vid_time;
        }
        return 0;
    }

    @Override
    public int getVolume() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            // Returns the cached SD total capacity; getDefaultValue returns the used capacity, and
            // onReset zeroes that value locally without sending anything to the device.
            return ((IpcDeviceInfo) deviceInfo).sd_total_cap;
        }
        return 0;
    }

    @Override
    public int getDefaultValue() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).sd_used_cap;
        }
        return 0;
    }

    @Override
    public void onReset() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            ((IpcDeviceInfo) deviceInfo).sd_used_cap = 0;
        }
    }

    @Override
    public int getCoapVer() {
        return COAP_V3;
    }

    /**
     * The getters below each return one cached field, or 0 when no IpcDeviceInfo is cached:
     * led_status here, then light_mode, light_status, alert_sens, motion_detect,
     * motion_detect_pic, motion_detect_video, motion_detect_sens, video_flip, volume and
     * alarm_audio_type.
     */
    @Override
    public int getMinVolume() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).led_status;
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).light_mode;
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).light_status;
        }
        return 0;
    }

    @Override
    public int getStreamCount() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).alert_sens;
        }
        return 0;
    }

    @Override
    public int getPreviewWidth() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).motion_detect;
        }
        return 0;
    }

    @Override
    public int getPreviewHeight() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).motion_detect_pic;
        }
        return 0;
    }

    @Override
    public int getSampleRate() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).motion_detect_video;
        }
        return 0;
    }

    @Override
    public int getBitrate() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).motion_detect_sens;
        }
        return 0;
    }

    @Override
    public int getFrameRate() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).video_flip;
        }
        return 0;
    }


    @Override
    public int getKeyFrameInterval() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            // setVolume writes this same volume field after a successful request.
            return ((IpcDeviceInfo) deviceInfo).volume;
        }
        return 0;
    }

    @Override
    public void setVolume(final int volume, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("volume", volume), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean resultValue) {
                if (ResponseCodes.isSuccessCode(resultCode)) {
                    ((IpcDeviceInfo) deviceInfo).volume = volume;
                }

                if (callback != null) {
                    callback.onResultCallback(resultCode, resultValue);
                }
            }
        });
    }

    @Override
    public void setFlip(final IPCFlipType flipType, final ResultCallback<Boolean> callback) {
        // Unlike the other setters, this passes the callback straight through, so the cached
        // video_flip read by getFrameRate keeps its old value until the next status replaces the
        // cache.
        reqSetAttr(new Attribute("video_flip", (int) flipType.code), callback);
    }

    @Override
    public int getStorageLevel() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).alarm_audio_type;
        }
        return 0;
    }

    @Override
    public void queryRealTimeStatusPayloadNow(final ResultCallback<JsonResult> callback) {
        // Answers first with code 200 from the cached status when it parses, then starts a live
        // query with the same callback, so the callback can be called twice.
        final JsonResult result = parseRealTimePayload(getRealTimeStatus());
        if (result != null && callback != null) {
            callback.onResultCallback(200, result);
        }

        queryRealTimeStatusPayload(callback);
    }

    @Override
    public void reqFirmwareVer(final String fileName, final ResultCallback<String> callback) {
        reqGetAttrs(new String[]{"version"}, new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int resultCode, List<Attribute> attrs) {
                if (callback == null) {
                    return;
                }

                // Success with a String first attribute yields that version; success with no
                // attribute or another type yields code 1007 and null; failure passes its code on
                // with null.
                if (ResponseCodes.isSuccessCode(resultCode)) {
                    Attribute attr = attrs != null && attrs.size() > 0 ? attrs.get(0) : null;
                    if (attr != null && attr.getAttrValue() instanceof String) {
                        callback.onResultCallback(resultCode, (String) attr.getAttrValue());
                    } else {
                        Logs.debug("", "reqFirmwareVer err=" + attr);
                        callback.onResultCallback(1007, null);
                    }
                } else {
                    callback.onResultCallback(resultCode, null);
                }
            }
        });
    }

    @Override
    public void setAlarmType(final int status, final ResultCallback<Boolean> callback) {
        // Rejects with 1001 and false when there is no session or status is outside 1..3, e.g. 0
        // or 4; otherwise the coap API builds the command and sendCommand sends it.
        if (ppcsSession == null || status < 1 || status > 3) {
            if (callback != null) {
                callback.onResultCallback(1001, false);
            }
        } else {
            sendCommand(getCoapApi().enableFlag(status, callback));
        }
    }

    @Override
    public JsonResult transformRealTimeStatus(String payload) {
        if (payload != null) {
            try {
                JSONObject obj = new JSONObject(payload);
                // A rec_vid_setting that arrives as JSON text is re-parsed into a nested object so
                // fromJson sees an object; a JSONException is logged and the payload is parsed
                // unchanged.
                if (obj.has("rec_vid_setting")) {
                    Object xObj = obj.get("rec_vid_setting");
                    if (xObj instanceof String) {
                        obj.put("rec_vid_setting", new JSONObject(xObj.toString()));
                        payload = obj.toString();
                    }
                }
            } catch (JSONException e) {
                Logs.error("", e.toString());
            }

            IpcDeviceInfo info = new IpcDeviceInfo() ;
            JsonResult result = info.fromJson(payload);
            // Only an IpcDeviceInfo result replaces the cache, which drops values that setters
            // wrote earlier; any other result is still returned with the cache untouched.
            if (result instanceof IpcDeviceInfo) {
                IpcDeviceInfo newStatus = (IpcDeviceInfo) result;
                this.deviceInfo = newStatus;

                // update ipcId
                if (TextUtils.isEmpty(this.deviceInfo.ipc_id)) {
                    // An empty ipc_id falls back to p2p_id from the same status.
                    this.deviceInfo.ipc_id = newStatus.p2p_id;
                }
                if (!TextUtils.isEmpty(this.deviceInfo.ipc_id)) {
                    if (extraInfo == null) {
                        extraInfo = new IpcSetting();
                    }
                    // Saves only when the id is new or changed, so repeated statuses with the same
                    // id cause no write.
                    if (TextUtils.isEmpty(extraInfo.ipcId) || !extraInfo.ipcId.equals(this.deviceInfo.ipc_id)) {
                        extraInfo.ipcId = this.deviceInfo.ipc_id;
                        saveLocalData();
                    }
                }
            }

            return result;
        }

        return null;
    }

    @Override
    public String getUid() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            // Returns the cached wifi_ssid, or null when no IpcDeviceInfo is cached.
            return ((IpcDeviceInfo) deviceInfo).wifi_ssid;
        }
        return null;
    }

    @Override
    public int getSignal() {
        if (deviceInfo instanceof IpcDeviceInfo) {
            return ((IpcDeviceInfo) deviceInfo).signal;
        }
        return 0;
    }

    @Override
    public void fetchSerial(final ResultCallback<String> callback) {
        reqGetAttrs(new String[]{""}, new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int resultCode, List<Attribute> resultValue) {
                // Whatever the reply holds, the callback gets the response code with
                // extraInfo.ipcId, which needs extraInfo to be non-null.
                if (callback != null ) {
                    callback.onResultCallback(resultCode, extraInfo.ipcId);
                }
            }
        });
    }

    @Override
    public void fetchVersion(final ResultCallback<Integer> callback) {
        reqGetAttrs(new String[]{"capt_vid_time", "capt_vid_status"}, new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int resultCode, List<Attribute> resultValue) {
                // The callback gets the response code with the capture time read from deviceInfo
                // when the reply arrives.
                if (callback != null ) {
                    callback.onResultCallback(resultCode, getCaptureTime());
                }
            }
        });
    }

    @Override
    public String[] getAllAttrNames() {
        // getDeclaredFields lists only fields declared in IpcDeviceInfo itself, not inherited
        // ones, in no guaranteed order; having no fields gives null instead of an empty array.
        Field[] fields = IpcDeviceInfo.class.getDeclaredFields();
        if (fields.length > 0) {
            List<String> list = new ArrayList<String>();
            for (Field field : fields) {
                list.add(field.getName());
            }
            return list.toArray(new String[0]);
        }
        return null;
    }

    @Override
    protected boolean supportsPlayMode(BaseIPC.PlayMode mode) {
        return true;
    }

    @Override
    public CoapCommandApi getCoapApi() {
        // A new OperaApiV3 bound to this device is made on each call, matching COAP_V3 from
        // getCoapVer.
        return new OperaApiV3(this);
    }
}
