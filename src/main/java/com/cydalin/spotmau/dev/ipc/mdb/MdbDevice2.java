/*
 * Adapts a device to the generic device API by keeping its last reported status as an IpcStatus in
 * deviceInfo and serving typed getters from that cache. transformRealTimeStatus parses incoming
 * status JSON, replaces the cache and copies the reported ppid into extraInfo.ipcId, which
 * initSession later reads to open the peer session. Setters send one or more Attribute values
 * through reqSetAttr or reqSetAttrs. They write the new value into the cache only after the device
 * answers with a success code, and then hand the code on to the caller's callback. queryRecordList
 * sends a RecordsQuery through the CoAP API and maps the JSON reply into an MdbRecordsRes.
 */
package com.cydalin.spotmau.dev.ipc.mdb;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.spotmau.SpotmauIpcChannel;
import com.cydalin.core.p2p.spotmau.SpotmauPacketFactory;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.parser.CoapApiV4;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.PpcsSession;
import com.cydalin.spotmau.dev.ipc.bean.FileRecord;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.bean.IpcStatus;
import com.cydalin.spotmau.dev.ipc.bean.MdbRecord;
import com.cydalin.spotmau.dev.ipc.bean.MdbRecordsRes;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.bean.RecordsQuery;
import com.cydalin.spotmau.dev.ipc.bean.RecordsRequestType;
import com.cydalin.spotmau.exception.ResponseCodes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Status is cached as an IpcStatus in deviceInfo. The getters check instanceof and fall back to a
 * default, while the setter callbacks cast directly. They rely on deviceInfo holding an IpcStatus,
 * which is the only type this class ever stores there.
 */
public class MdbDevice2 extends MdbDevice {

    /**
     * Uses CategoryType.MDB when the caller gives no category.
     */
    public MdbDevice2(String id, int pid) {
        this(id, pid, CategoryType.MDB);
    }

    /**
     * After super runs, deviceInfo is replaced with an empty IpcStatus, so from construction on
     * the typed getters see an IpcStatus whose fields sit at their defaults until the first status
     * report arrives.
     */
    public MdbDevice2(String id, int pid, CategoryType categoryType) {
        super(id, pid, categoryType);
        this.deviceInfo = new IpcStatus();
    }

    /**
     * Reads extraInfo.ipcId, so extraInfo must already be set, for example by
     * transformRealTimeStatus or by locally saved data, before this is called.
     */
    @Override
    public void initSession() {
        // One factory instance is shared by the session and its channel, so both build packets the
        // same way.
        SpotmauPacketFactory factory = new SpotmauPacketFactory();
        IpcAudioChannel audioChannel = new IpcAudioChannel(12, 8000, 2);
        // The session must exist before the channel is built, because the channel takes the
        // session in its constructor and is then installed as that session's connection.
        this.ppcsSession = new PpcsSession(this.extraInfo.ipcId, factory, audioChannel, false, false);
        this.ppcsSession.setConnection(new SpotmauIpcChannel(this.ppcsSession, factory, false));
    }

    /**
     * Returns null for null text. Otherwise it returns whatever IpcStatus.fromJson yields, and it
     * touches the cache only when that result is an IpcStatus.
     */
    @Override
    public JsonResult transformRealTimeStatus(String text) {
        if (text == null) {
            return null;
        }
        // A fresh IpcStatus is used as the parser, so no field of the old status carries over into
        // the new one.
        JsonResult result = (new IpcStatus()).fromJson(text);
        if (result instanceof IpcStatus) {
            IpcStatus status = (IpcStatus) result;
            // The whole cached status is replaced rather than merged. Every getter below therefore
            // reflects only the latest report, and values cached by earlier setters are
            // overwritten.
            this.deviceInfo = status;
            ((IpcStatus) deviceInfo).ipc_id = ((IpcStatus) deviceInfo).ppid;
            // keep the cached ipc id in sync with the reported ppid
            if (!TextUtils.isEmpty(((IpcStatus) deviceInfo).ipc_id)) {
                // extraInfo is created on demand so the ppid can be stored even before any local
                // settings exist.
                if (extraInfo == null) {
                    extraInfo = new IpcSetting();
                }
                // saveLocalData runs only when the id actually changes. For example, a stored id
                // equal to the reported ppid causes no write, while an empty stored id or a
                // different one is overwritten and saved.
                if (TextUtils.isEmpty(extraInfo.ipcId) || !extraInfo.ipcId.equals(((IpcStatus) deviceInfo).ipc_id)) {
                    extraInfo.ipcId = ((IpcStatus) deviceInfo).ipc_id;
                    saveLocalData();
                }
            }
        }
        return result;
    }

    /**
     * Lists the names of every field declared directly on IpcStatus, found by reflection. The
     * result includes non-public and static fields but not inherited ones, and returns null when
     * the class declares none.
     */
    @Override
    public String[] getAllAttrNames() {
        // getDeclaredFields makes no promise about order, so callers should not depend on the
        // position of a name in the returned array.
        Field[] fields = IpcStatus.class.getDeclaredFields();
        if (fields.length <= 0) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Field field : fields) {
            names.add(field.getName());
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean supportsFeatureV205() {
        return true;
    }

    /**
     * supportsFlip makes the same supportVersion call, so the two always agree. setMotionDetect
     * also consults this check before clearing rklc in the cache.
     */
    @Override
    public boolean supportsFeatureV206() {
        return supportVersion("");
    }

    @Override
    public boolean supportsFeatureV210A() {
        return true;
    }

    @Override
    public boolean supportsFeatureV210B() {
        return true;
    }

    /**
     * These fixed answers ignore the cached status, so they stay the same however the device
     * reports.
     */
    @Override
    public boolean isRemoteSupported() {
        return false;
    }

    @Override
    public boolean supportsFeatureV210C() {
        return true;
    }

    @Override
    public boolean supportsFeatureV208() {
        return true;
    }

    @Override
    public boolean supportsPtz() {
        return true;
    }

    @Override
    public boolean isEnabledFlag() {
        return false;
    }

    /**
     * Each of these capability checks passes reportsAttr the same key that its matching setter
     * writes. For example, scbc goes with setScreenBrightness, volc with setNoop, inbc with
     * setIndoorBln, rklc with setRingKeyLightConfig, res with setResol, rgac with setRingAction
     * and rglmc with setRingLeaveMessageDuration.
     */
    @Override
    public boolean supportsBrightness() {
        return reportsAttr("scbc");
    }

    @Override
    public boolean supportsVolume() {
        return reportsAttr("volc");
    }

    @Override
    public boolean supportsBreathingLight() {
        return reportsAttr("inbc");
    }

    @Override
    public boolean supportsCameraLight() {
        return reportsAttr("rklc");
    }

    @Override
    public boolean supportsVideoFormat() {
        return reportsAttr("res");
    }

    @Override
    public boolean supportsCallType() {
        return reportsAttr("rgac");
    }

    @Override
    public boolean isLeaveMessageSupported() {
        return reportsAttr("rglmc");
    }

    /**
     * The key here, frmpc, is the one that setMotionDetectFacePushConfig writes.
     */
    @Override
    public boolean isSupportFacePushConfig() {
        return reportsAttr("frmpc");
    }

    @Override
    public boolean usesIpcVideoFormat() {
        return true;
    }

    @Override
    public boolean supportsFlip() {
        return supportVersion("");
    }

    /**
     * Returns true only when des is exactly 1; any other value, or no IpcStatus, gives false.
     * uploadFiles tests for the same key name.
     */
    @Override
    public boolean supportsPlayback() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).des == 1;
        }
        return false;
    }

    /**
     * Reads ena from the nested posc object. Returns false when posc was absent from the last
     * report, and true only when ena is 1.
     */
    @Override
    public boolean isPlaybackSupported() {
        if (this.deviceInfo instanceof IpcStatus) {
            if (((IpcStatus) this.deviceInfo).posc != null) {
                return ((IpcStatus) this.deviceInfo).posc.ena == 1;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns a new CoapApiV4 bound to this device on every call; queryRecordList gets its API
     * object through this method.
     */
    @Override
    public CoapCommandApi getCoapApi() {
        return new CoapApiV4(this);
    }

    @Override
    public int getCoapVer() {
        return COAP_V4;
    }

    /**
     * Returns frbc from the cache, or 0 before any IpcStatus is present.
     */
    @Override
    public int getBioassay() {
        if (this.deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) this.deviceInfo).frbc;
        }
        return 0;
    }

    /**
     * Sends only frbc. The cached value changes only on a code that ResponseCodes.isSuccessCode
     * accepts, so getBioassay keeps returning the old value until the device confirms. The
     * caller's callback is invoked on success and failure alike.
     */
    @Override
    public void setBioassay(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("frbc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                // data is cast to Boolean, so the request layer is expected to deliver a Boolean
                // or null here.
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).frbc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getHoverAlertFace() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).frhac;
        }
        return 0;
    }

    /**
     * Works the same way as setBioassay, but for frhac.
     */
    @Override
    public void setHoverAlertFace(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("frhac", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).frhac = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getMotionDetectFace() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).frmdc;
        }
        return 0;
    }

    /**
     * Works the same way as setBioassay, but for frmdc.
     */
    @Override
    public void setMotionDetectFace(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("frmdc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).frmdc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getRingCallFace() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).frrcc;
        }
        return 0;
    }

    /**
     * Works the same way as setBioassay, but for frrcc.
     */
    @Override
    public void setRingCallFace(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("frrcc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).frrcc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Returns the cached list itself, or null when there is no IpcStatus or the last report had no
     * frhpc.
     */
    @Override
    public List<Integer> getHoverAlertFacePushConfig() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).frhpc;
        }
        return null;
    }

    /**
     * On success the cache keeps a reference to the caller's list, not a copy, so later changes
     * the caller makes to that list show up in getHoverAlertFacePushConfig.
     */
    @Override
    public void setHoverAlertFacePushConfig(final List<Integer> values, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("frhpc", values), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).frhpc = values;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public List<Integer> getMotionDetectFacePushConfig() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).frmpc;
        }
        return null;
    }

    /**
     * Works the same way as setHoverAlertFacePushConfig, but for frmpc, including keeping a
     * reference to the caller's list.
     */
    @Override
    public void setMotionDetectFacePushConfig(final List<Integer> values, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("frmpc", values), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).frmpc = values;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * getVolume reads sdtc, while setNoop and getDefaultInt work on volc, so the two values are
     * kept separately.
     */
    @Override
    public int getVolume() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).sdtc;
        }
        return 0;
    }

    /**
     * Returns sduc, which onReset clears.
     */
    @Override
    public int getDefaultValue() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).sduc;
        }
        return 0;
    }

    /**
     * Only zeroes sduc in the local cache; nothing is sent to the device, and the next status
     * report can bring the value back.
     */
    @Override
    public void onReset() {
        if (deviceInfo instanceof IpcStatus) {
            ((IpcStatus) deviceInfo).sduc = 0;
        }
    }

    /**
     * smtc and smuc are passed through unchanged, with no unit conversion, and read 0 before any
     * status arrives.
     */
    @Override
    public int getSysTotalCap() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).smtc;
        }
        return 0;
    }

    @Override
    public int getSysUsedCap() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).smuc;
        }
        return 0;
    }

    /**
     * Writes mdsc, the same field that getBitrate returns. Success is judged by
     * ResponseCodes.isSuccessCode.
     */
    @Override
    public void setUnsupportedCallback(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("mdsc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).mdsc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Falls back to 1 rather than 0 when no IpcStatus is cached.
     */
    @Override
    public int getBitrate() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).mdsc;
        }
        return 1;
    }

    /**
     * Unlike the isSuccessCode setters, this one updates the cache only on an exact 200, so any
     * other code leaves scbc unchanged even if the device accepted the change.
     */
    @Override
    public void setScreenBrightness(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("scbc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).scbc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getScreenBrightness() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).scbc;
        }
        return 0;
    }

    /**
     * Sends volc, which getDefaultInt reads back and supportsVolume checks for. The cache is
     * updated only on an exact 200.
     */
    @Override
    public void setNoop(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("volc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).volc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getDefaultInt() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).volc;
        }
        return 0;
    }

    /**
     * Returns haec, which setHoverAlertStatus and setMotionDetect both change.
     */
    @Override
    public int getHoverAlertStatus() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).haec;
        }
        return 0;
    }

    /**
     * Enabling haec also needs mdec on. For example, with value 1 and a cached mdec of 0, the
     * batch becomes [haec=1, mdec=1]; with mdec already 1, only haec is sent. Disabling sends haec
     * alone.
     */
    @Override
    public void setHoverAlertStatus(final int value, final ResultCallback<Boolean> callback) {
        List<Attribute> list = new ArrayList<>();
        list.add(new Attribute("haec", value));
        // deviceInfo is cast here, before the request goes out, so a non-IpcStatus cache fails at
        // once rather than in the callback.
        if (value == 1 && ((IpcStatus) deviceInfo).mdec == 0) {
            list.add(new Attribute("mdec", value));
        }
        reqSetAttrs(list, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                // Both attributes travel in one request, so a single code covers the whole batch.
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).haec = value;
                    // mdec is set to 1 in the cache whether or not it was in the batch; when it
                    // was already 1, this leaves it unchanged.
                    if (value == 1) {
                        ((IpcStatus) MdbDevice2.this.deviceInfo).mdec = value;
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getHoverAlertThreshold() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).hatc;
        }
        return 0;
    }

    /**
     * Works the same way as setBioassay, but for hatc.
     */
    @Override
    public void setHoverAlertThreshold(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("hatc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).hatc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Type and time come from the same haac object, and both read 0 when haac is missing.
     */
    @Override
    public int getHoverAlertActionType() {
        if (deviceInfo instanceof IpcStatus) {
            if (((IpcStatus) deviceInfo).haac != null) {
                return ((IpcStatus) deviceInfo).haac.act;
            }
        }
        return 0;
    }

    @Override
    public int getHoverAlertActionTime() {
        if (deviceInfo instanceof IpcStatus) {
            if (((IpcStatus) deviceInfo).haac != null) {
                return ((IpcStatus) deviceInfo).haac.t;
            }
        }
        return 0;
    }

    /**
     * The request and the cache share one HumanAction object. After a successful set,
     * getHoverAlertActionType returns act and getHoverAlertActionTime returns time.
     */
    @Override
    public void setHoverAlertAction(final int act, final int time, final ResultCallback<Boolean> callback) {
        final IpcStatus.HumanAction action = new IpcStatus.HumanAction();
        action.act = act;
        action.t = time;
        reqSetAttr(new Attribute("haac", action), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).haac = action;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getPickAlert() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).pac;
        }
        return 0;
    }

    /**
     * Sends pac. The cache is updated only on an exact 200.
     */
    @Override
    public void setPickAlert(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("pac", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).pac = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Returns mdec, the same value that setMotionDetect writes.
     */
    @Override
    public int getPreviewWidth() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).mdec;
        }
        return 0;
    }

    /**
     * Turning mdec off also turns haec off in the same batch. For example, value 0 sends [mdec=0,
     * haec=0], while value 1 sends mdec alone and leaves haec as it is.
     */
    @Override
    public void setMotionDetect(final int value, final ResultCallback<Boolean> callback) {
        List<Attribute> list = new ArrayList<>();
        list.add(new Attribute("mdec", value));
        if (value == 0) {
            list.add(new Attribute("haec", value));
        }
        reqSetAttrs(list, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).mdec = value;
                    // On a disable, haec is cleared in the cache to match the batch. rklc is also
                    // cleared when supportsFeatureV206 holds, even though rklc was not sent.
                    if (value == 0) {
                        ((IpcStatus) MdbDevice2.this.deviceInfo).haec = value;
                        if (supportsFeatureV206()) {
                            ((IpcStatus) MdbDevice2.this.deviceInfo).rklc = value;
                        }
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Returns mdic, 0 when there is no IpcStatus.
     */
    @Override
    public int getMotionDetectInterval() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).mdic;
        }
        return 0;
    }

    /**
     * Works the same way as setBioassay, but for mdic.
     */
    @Override
    public void setMotionDetectInterval(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("mdic", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).mdic = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Returns mdac.t only when mdac.act is 1; getSampleRate covers act 2. For example, act 1 with
     * t 5 gives 5 here and 0 there.
     */
    @Override
    public int getPreviewHeight() {
        if (deviceInfo instanceof IpcStatus) {
            if (((IpcStatus) deviceInfo).mdac != null) {
                if (((IpcStatus) deviceInfo).mdac.act == 1) {
                    return ((IpcStatus) deviceInfo).mdac.t;
                }
            }
        }
        return 0;
    }

    /**
     * Returns mdac.t only when mdac.act is 2, and 0 otherwise, including when mdac is missing.
     */
    @Override
    public int getSampleRate() {
        if (deviceInfo instanceof IpcStatus) {
            if (((IpcStatus) deviceInfo).mdac != null) {
                if (((IpcStatus) deviceInfo).mdac.act == 2) {
                    return ((IpcStatus) deviceInfo).mdac.t;
                }
            }
        }
        return 0;
    }

    /**
     * Folds the two times into one MotionAction. Both 0 gives act 0 and t 0. A video time of 0
     * gives act 1 with t set to picTime, for example (5, 0) gives act 1, t 5. Any non-zero
     * videoTime gives act 2 with t set to videoTime and drops picTime, for example (5, 10) gives
     * act 2, t 10.
     */
    @Override
    public void setMotionDetectPicVideo(final int picTime, final int videoTime, final ResultCallback<Boolean> callback) {
        final IpcStatus.MotionAction action = new IpcStatus.MotionAction();
        if (picTime == 0 && videoTime == 0) {
            action.act = 0;
            action.t = 0;
        } else {
            if (videoTime == 0) {
                action.act = 1;
                action.t = picTime;
            } else {
                action.act = 2;
                action.t = videoTime;
            }
        }
        // On success the cache keeps this exact MotionAction, which getPreviewHeight and
        // getSampleRate then read.
        reqSetAttr(new Attribute("mdac", action), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (ResponseCodes.isSuccessCode(code)) {
                    ((IpcStatus) MdbDevice2.this.deviceInfo).mdac = action;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getIndoorBln() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).inbc;
        }
        return 0;
    }

    /**
     * Sends inbc. The cache is updated only on an exact 200.
     */
    @Override
    public void setIndoorBln(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("inbc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).inbc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getRingKeyLightConfig() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).rklc;
        }
        return 0;
    }

    /**
     * Only rklc is sent, even though the call goes through reqSetAttrs.
     */
    @Override
    public void setRingKeyLightConfig(final int value, final ResultCallback<Boolean> callback) {
        List<Attribute> list = new ArrayList<>();
        list.add(new Attribute("rklc", value));
        reqSetAttrs(list, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).rklc = value;
                    // Turning rklc on also marks mdec as 1 in the cache, although mdec was not
                    // part of the request.
                    if (value == 1) {
                        ((IpcStatus) MdbDevice2.this.deviceInfo).mdec = value;
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getResol() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).res;
        }
        return 0;
    }

    /**
     * Sends res. The cache is updated only on an exact 200.
     */
    @Override
    public void setResol(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("res", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).res = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getTalkback() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).tabc;
        }
        return 0;
    }

    /**
     * Sends tabc. The cache is updated only on an exact 200. isAudioSupported treats a tabc of 0
     * as true.
     */
    @Override
    public void setTalkback(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("tabc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).tabc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Sends rglmc, which getRingLeaveMessageDuration reads back. The cache is updated only on an
     * exact 200.
     */
    @Override
    public void setRingLeaveMessageDuration(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("rglmc", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).rglmc = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Falls back to 45 instead of 0 when no IpcStatus is cached.
     */
    @Override
    public int getRingLeaveMessageDuration() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).rglmc;
        }
        return 45;
    }

    /**
     * Sends rgrcc. The cache is updated only on an exact 200.
     */
    @Override
    public void setRingCall(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("rgrcc", value),
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object data) {
                        handleResult(code, (Boolean) data);
                    }

                    public void handleResult(int code, Boolean result) {
                        if (200 == code) {
                            //设置成功
                            ((IpcStatus) MdbDevice2.this.deviceInfo).rgrcc = value;
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                });
    }

    @Override
    public int getRingCall() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).rgrcc;
        }
        return 0;
    }

    /**
     * Falls back to 1 when there is no IpcStatus or rgac is missing, while getRingActionTime falls
     * back to 0 in the same cases.
     */
    @Override
    public int getRingActionType() {
        if (deviceInfo instanceof IpcStatus) {
            if (((IpcStatus) deviceInfo).rgac != null) {
                return ((IpcStatus) deviceInfo).rgac.act;
            }
        }
        return 1;
    }

    /**
     * Sends rgric. The cache is updated only on an exact 200.
     */
    @Override
    public void setRingActionInterval(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("rgric", value), new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (Boolean) data);
            }

            public void handleResult(int code, Boolean result) {
                if (200 == code) {
                    //设置成功
                    ((IpcStatus) MdbDevice2.this.deviceInfo).rgric = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getRingActionInterval() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).rgric;
        }
        return 0;
    }

    /**
     * The RingAction that is sent is the same object stored in the cache on a 200, so
     * getRingActionType and getRingActionTime then return act and time.
     */
    @Override
    public void setRingAction(final int act, final int time, final ResultCallback<Boolean> callback) {
        final IpcStatus.RingAction rgac = new IpcStatus.RingAction();
        rgac.act = act;
        rgac.t = time;
        reqSetAttr(new Attribute("rgac", rgac),
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object data) {
                        handleResult(code, (Boolean) data);
                    }

                    public void handleResult(int code, Boolean result) {
                        if (200 == code) {
                            //设置成功
                            ((IpcStatus) MdbDevice2.this.deviceInfo).rgac = rgac;
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                });
    }

    @Override
    public int getRingView() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).rgbsc;
        }
        return 0;
    }

    /**
     * Sends rgbsc, which getRingView reads. The cache is updated only on an exact 200.
     */
    @Override
    public void setRingView(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("rgbsc", value),
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object data) {
                        handleResult(code, (Boolean) data);
                    }

                    public void handleResult(int code, Boolean result) {
                        if (200 == code) {
                            //设置成功
                            ((IpcStatus) MdbDevice2.this.deviceInfo).rgbsc = value;
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                });
    }

    @Override
    public int getRingActionTime() {
        if (deviceInfo instanceof IpcStatus) {
            if (((IpcStatus) deviceInfo).rgac != null) {
                return ((IpcStatus) deviceInfo).rgac.t;
            }
        }
        return 0;
    }

    @Override
    public int getExposureCompensation() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).excc;
        }
        return 0;
    }

    /**
     * Sends excc. The cache is updated only on an exact 200.
     */
    @Override
    public void setExposureCompensation(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("excc", value),
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object data) {
                        handleResult(code, (Boolean) data);
                    }

                    public void handleResult(int code, Boolean result) {
                        if (200 == code) {
                            //设置成功
                            ((IpcStatus) MdbDevice2.this.deviceInfo).excc = value;
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                });
    }

    /**
     * Returns the text form of pwv, or null rather than a string when no IpcStatus is cached.
     */
    @Override
    public String getPowerValue() {
        if (deviceInfo instanceof IpcStatus) {
            return String.valueOf(((IpcStatus) deviceInfo).pwv);
        }
        return null;
    }

    /**
     * Returns sgn as reported, 0 before any status.
     */
    @Override
    public int getSignal() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).sgn;
        }
        return 0;
    }

    @Override
    public int getRingTones() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).rgtc;
        }
        return 0;
    }

    /**
     * Sends rgtc. The cache is updated only on an exact 200.
     */
    @Override
    public void setRingTones(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("rgtc", value),
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object data) {
                        handleResult(code, (Boolean) data);
                    }

                    public void handleResult(int code, Boolean result) {
                        if (200 == code) {
                            //设置成功
                            ((IpcStatus) MdbDevice2.this.deviceInfo).rgtc = value;
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                });
    }

    @Override
    public int getAlertTones() {
        if (deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) deviceInfo).atc;
        }
        return 0;
    }

    /**
     * Sends atc. The cache is updated only on an exact 200.
     */
    @Override
    public void setAlertTones(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attribute("atc", value),
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object data) {
                        handleResult(code, (Boolean) data);
                    }

                    public void handleResult(int code, Boolean result) {
                        if (200 == code) {
                            //设置成功
                            ((IpcStatus) MdbDevice2.this.deviceInfo).atc = value;
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                });
    }

    /**
     * Asks the device for cavt and cavs, then reports the cached cavt through getCaptureTime. The
     * returned attribute list is not read here, and the callback fires on failure too.
     */
    @Override
    public void fetchVersion(final ResultCallback<Integer> callback) {
        reqGetAttrs(new String[]{"cavt", "cavs"},
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object data) {
                        handleResult(code, (List<Attribute>) data);
                    }

                    public void handleResult(int code, List<Attribute> result) {
                        if (callback != null) {
                            callback.onResultCallback(code, getCaptureTime());
                        }
                    }
                });
    }

    /**
     * Requests ppid but answers with extraInfo.ipcId, which transformRealTimeStatus keeps equal to
     * the last reported ppid. extraInfo must be non-null when the reply arrives.
     */
    @Override
    public void fetchSerial(final ResultCallback<String> callback) {
        reqGetAttrs(new String[]{"ppid"},
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object data) {
                        handleResult(code, (List<Attribute>) data);
                    }

                    public void handleResult(int code, List<Attribute> result) {
                        if (callback != null) {
                            callback.onResultCallback(code, extraInfo.ipcId);
                        }
                    }
                });
    }

    /**
     * The request must be a GetSpotmauRecordsReq, since it is cast without a check. Its datetime,
     * type, direction and count are copied into the short RecordsQuery fields dt, tys, di and c.
     */
    @Override
    public void queryRecordList(RecordsRequestType request, final ResultCallback<RecordListProvider> callback) {
        GetSpotmauRecordsReq req = (GetSpotmauRecordsReq) request;
        RecordsQuery query = new RecordsQuery();
        query.dt = req.getDatetime();
        query.tys = req.getType();
        query.di = req.getDirect();
        query.c = req.getCount();
        // The payload is built by a fresh API object from getCoapApi and handed to sendCommand;
        // the reply arrives in handleResponse.
        sendCommand(getCoapApi().sendPayload(query, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResponse(code, (JsonResult) data);
            }

            public void handleResponse(int code, JsonResult result) {
                List<FileRecord> files = null;
                // A failing code skips parsing and passes that code with null to the caller.
                if (ResponseCodes.isSuccessCode(code)) {
                    try {
                        // The raw reply is decoded as UTF-8 and parsed by Gson as a JSON array of
                        // FileRecord. Any exception, including a null result or rawData, is logged
                        // and leaves files null.
                        String content = new String(result.rawData, "UTF-8");
                        Logs.debug("NativeMdb", id + " req record list res:" + content);
                        files = new Gson().fromJson(content, new TypeToken<List<FileRecord>>() {
                        }.getType());
                    } catch (Exception e) {
                        Logs.error("NativeMdb", e.toString());
                    }
                    MdbRecordsRes recordsRes = null;
                    // A null or empty list, whether from a parse error or an empty array, still
                    // reports 200 but with a null result, so callers must check for null even on
                    // success.
                    if (files != null && files.size() > 0) {
                        recordsRes = new MdbRecordsRes();
                        recordsRes.amount = files.size();
                        recordsRes.files = new ArrayList<MdbRecord>();
                        // Each FileRecord is copied field by field in reply order. For example,
                        // three entries give amount 3 and three MdbRecords with p, tp, ct, sz, du
                        // and th mapped to path, type, capt_time, size, duration and thumb.
                        for (FileRecord fileRecord : files) {
                            MdbRecord record = new MdbRecord();
                            record.path = fileRecord.p;
                            record.type = fileRecord.tp;
                            record.capt_time = fileRecord.ct;
                            record.size = fileRecord.sz;
                            record.duration = fileRecord.du;
                            record.thumb = fileRecord.th;
                            recordsRes.files.add(record);
                        }
                        // The caller sees 200 here even when the device answered with some other
                        // code that isSuccessCode accepts.
                        if (callback != null) {
                            callback.onResultCallback(200, recordsRes);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResultCallback(200, recordsRes);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(code, null);
                    }
                }
            }
        }));
    }

    /**
     * Returns true only for a non-null list containing cavs, the key that isRecording reads.
     */
    @Override
    public boolean deleteFiles(List<String> fields) {
        return fields != null && fields.contains("cavs");
    }

    /**
     * True only when the cached cavs is exactly 1.
     */
    @Override
    public boolean isRecording() {
        if (this.deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) this.deviceInfo).cavs == 1;
        }
        return false;
    }

    /**
     * Sets cavs in the cache to 1 or 0, which isRecording then reports. No request is sent, so the
     * next status report overwrites it.
     */
    @Override
    public void setMicMuted(boolean enabled) {
        if (this.deviceInfo instanceof IpcStatus) {
            ((IpcStatus) this.deviceInfo).cavs = enabled ? 1 : 0;
        }
    }

    /**
     * Returns cavt, which fetchVersion hands to its callback.
     */
    @Override
    public int getCaptureTime() {
        if (this.deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) this.deviceInfo).cavt;
        }
        return 0;
    }

    /**
     * Returns true only for a non-null list containing des, the key that supportsPlayback reads.
     */
    @Override
    public boolean uploadFiles(List<String> fields) {
        return fields != null && fields.contains("des");
    }

    /**
     * Returns true only for a non-null list containing posc, the object that isPlaybackSupported
     * reads.
     */
    @Override
    public boolean downloadFiles(List<String> fields) {
        return fields != null && fields.contains("posc");
    }

    /**
     * True when tabc is 0, the opposite sense of a plain on flag. False when no IpcStatus is
     * cached.
     */
    @Override
    public boolean isAudioSupported() {
        if (this.deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) this.deviceInfo).tabc == 0;
        }
        return false;
    }

    /**
     * Returns true only for a non-null list containing tabc, the key that isAudioSupported reads.
     */
    @Override
    public boolean shareFiles(List<String> fields) {
        return fields != null && fields.contains("tabc");
    }

    /**
     * Returns wid from the cache, or null before any IpcStatus is present.
     */
    @Override
    public String getUid() {
        if (this.deviceInfo instanceof IpcStatus) {
            return ((IpcStatus) this.deviceInfo).wid;
        }
        return null;
    }

    /**
     * Fixed answer, independent of any reported status.
     */
    @Override
    public boolean isSdSupported() {
        return true;
    }
}
