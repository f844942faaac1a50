/*
 * Abstract base for per-device monitors. It decides when a device may take commands or a new
 * heartbeat, tracks send timing, and merges incoming status JSON into an accumulated snapshot.
 * Callers mark the send lifecycle with markPending and markLastSend, then clearPending and
 * clearLastSend. shouldHeartbeat and getRemainingWait compare those stamps against
 * SystemClock.elapsedRealtime. mergeStatus keeps mergedStatus as the union of all fields seen and
 * returns only the keys whose values changed. Query and heartbeat hooks default to neutral values
 * that HeartbeatMonitor overrides, and equality depends only on the device.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.devmgr.Frequency;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.coredev.hal.attr.AttrError;
import com.cydalin.spotmau.coredev.hal.attr.AttrSucceed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备状态检测类.
 * 包含心跳、查询请求等设备通信方式.
 */
public abstract class DeviceMonitor implements Querying, Heartbeatable, DeviceSource {

    public final DeviceBase device;
    /**
     * Accumulated status as JSON object text. It stays null until mergeStatus first receives
     * parseable input, and while it is null isReady ignores busy.
     */
    public String mergedStatus;
    protected String token;
    protected final DeviceEvents listener;

    protected final AtomicBoolean busy = new AtomicBoolean(false);                  // 表示业务忙碌,暂缓状态更新
    /**
     * -1 means not suspended; any non-negative timestamp makes isReady return false.
     */
    protected final AtomicLong suspendedSince = new AtomicLong(-1);                 // 挂起状态的开始时间

    protected Frequency frequency = Frequency.Silence;                              // 订阅状态
    /**
     * -1 when idle. shouldHeartbeat and getRemainingWait treat only values above 0 as a send in
     * flight.
     */
    protected AtomicLong pendingSince = new AtomicLong(-1);                         // 正在发送的开始时刻
    protected AtomicLong lastSendTime = new AtomicLong(-1);                         // 上一次查询的发送时刻
    /**
     * Changed only by updateAdapterType; resolveAdapter substitutes it for AdapterType.Auto.
     */
    protected AdapterType adapterType = AdapterType.Remote;                         // 当前连通渠道
    protected String tag;

    public DeviceMonitor(DeviceEvents listener, DeviceBase device) {
        this.listener = listener;
        this.device = device;
    }

    public String getId() {
        return device.id;
    }

    /**
     * 当前设备是否准备好接收命令了.
     * 未挂起,且状态未加载或业务不忙碌时方能接收新命令.
     */
    public boolean isReady() {
        // A BLE link skips the remote-connection check, and readiness then depends only on busy
        // and suspension.
        if (device.isBLEConnected()) {
            // busy blocks commands only once a status snapshot exists, so the first status load is
            // never held back.
            return (mergedStatus == null || !busy.get()) && suspendedSince.get() < 0;
        }
        if (!device.isRemoteConnected()) {  // 连接不符合渠道要求
            return false;
        }
        return (mergedStatus == null || !busy.get()) && suspendedSince.get() < 0;
    }

    /**
     * 当前设备是否可以接受心跳包了.
     * 当前有心跳发送时,不能接心跳包.
     */
    public boolean shouldHeartbeat() {
        if (device.isBLEConnected()) { // 当前蓝牙连接状态,不接受后续心跳.
            return false;
        }
        if (!device.isRemoteConnected()) {  // 连接不符合渠道要求
            return false;
        }
        // 正在发送心跳,不能发新心跳
        if (pendingSince.get() > 0)
            return false;

        long lastRequest = lastSendTime.get();
        // The threshold is XXLow's value less 20000 ms, so a heartbeat becomes due 20 seconds
        // before a full XXLow period has passed since the last send. A send that never happened
        // counts as due.
        return lastRequest < 0 || SystemClock.elapsedRealtime() - lastRequest >= Frequency.XXLow.getValue() - 20000;
    }

    /**
     * Returns -1 when the current links allow no heartbeat and 0 while one is pending or already
     * due. Otherwise it returns the milliseconds left; for example, 10000 ms after the last send
     * it returns XXLow's value minus 30000.
     */
    public long getRemainingWait() {
        if (device.isBLEConnected()) // 当前蓝牙连接状态,不接受后续心跳.
            return -1;
        if (!device.isRemoteConnected()) // 连接不符合渠道要求
            return -1;
        // 正在发送心跳,不能发新心跳
        if (pendingSince.get() > 0)
            return 0;

        long lastSend = lastSendTime.get();
        final long timeAgo = SystemClock.elapsedRealtime() - lastSend;
        if (lastSend < 0 || timeAgo >= Frequency.XXLow.getValue() - 20000)
            return 0;
        else {
            return Frequency.XXLow.getValue() - 20000 - timeAgo;
        }
    }

    public void setBusy(boolean busy) {
        this.busy.set(busy);
    }

    // 挂起状态设置
    public void suspend() {
        // While set, isReady returns false whatever the links or busy state; resume clears it.
        suspendedSince.set(SystemClock.elapsedRealtime());
    }

    public void resume() {
        suspendedSince.set(-1);
    }

    public void markLastSend() {
        lastSendTime.set(SystemClock.elapsedRealtime());
    }

    /**
     * Pair this with clearPending when the send completes. Until then shouldHeartbeat returns
     * false and getRemainingWait returns 0.
     */
    public void markPending() {
        pendingSince.set(SystemClock.elapsedRealtime());
    }

    public void clearLastSend() {
        lastSendTime.set(-1);
    }

    public void clearPending() {
        pendingSince.set(-1);
    }

    /**
     * 当前对象是否处在该状态监听下.
     */
    public boolean isSubscribedTo(Frequency f) {
        return frequency.equals(f);
    }

    /**
     * 融合并判定状态数据json是否改变.
     *
     * @return 发生变化的属性名列表
     */
    public List<String> mergeStatus(String status) {
        // Null input reports no changes and leaves mergedStatus untouched.
        if(status == null){
            return new ArrayList<>();
        }
        try {
            JSONObject jo = new JSONObject(status);
            JSONObject target = new JSONObject();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The attrs entry holds an array of attribute objects. Each one is flattened into
                // target as a top-level name/value pair rather than kept under attrs.
                if (key.equals("attrs")) {
                    String attrs = jo.getString(key);
                    List<Attribute> attrsList = (List<Attribute>) JsonUtils.fromJson(attrs, new TypeToken<ArrayList<Attribute>>() {
                    }.getType());
                    if (attrsList != null) {
                        for (Attribute attribute : attrsList) {
                            Object value = attribute.getAttrValue();
                            String propertyName = attribute.getAttrName();
                            // Non-string values whose text starts with { or [ are re-serialized
                            // through Gson into JSONObject or JSONArray. This keeps the stored
                            // status valid JSON when it is parsed again below.
                            if (value != null && !(value instanceof String) && value.toString().startsWith("{")) {
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(value);
                                target.put(propertyName, new JSONObject(jsonStr));
                            } else if (value != null && !(value instanceof String) && value.toString().startsWith("[")) {
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(value);
                                target.put(propertyName, new JSONArray(jsonStr));
                            } else {
                                // Strings and scalars go in unchanged. A null value leaves the key
                                // out, because org.json's put removes a mapping when given null.
                                target.put(propertyName, value);
                            }
                        }
                    }
                } else {
                    // Other top-level keys go through disposeValue, which may unwrap or drop them
                    // depending on the device's protocol version.
                    disposeValue(jo, target, key);
                }
            }
            String newJson = target.toString();
            List<String> result = new ArrayList<>();
            HashMap<String, Object> changeMap = new HashMap<>(target.length());

            // On the first load every key counts as changed and target becomes the snapshot as it
            // stands.
            if (mergedStatus == null) { // 首次加载.
                Iterator<String> it = target.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    result.add(key);
                    changeMap.put(key, target.get(key));
                }
                mergedStatus = newJson;
                Logs.debug("MonitorCt", device.id + " merge status--" + changeMap);
                return result;
            }
            JSONObject merged = new JSONObject(mergedStatus);
            JSONObject newJ = new JSONObject(newJson);
            Iterator<String> iterator = newJ.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = newJ.get(key);
                Object oldValue = null;
                if (merged.has(key)) {
                    oldValue = merged.get(key);
                }
                // A key is reported when it is new or when its text form differs. For example, an
                // old 1 and a new "1" both read as "1", so they compare equal and the key is not
                // reported.
                if (oldValue == null || (value != null && !oldValue.toString().equals(value.toString()))) {
                    // Keys missing from the new status are kept, so mergedStatus only gains or
                    // updates fields and never drops them.
                    merged.put(key, value);
                    result.add(key);
                    changeMap.put(key, value);
                }
            }

            Logs.debug("MonitorCt", device.id + " merge status--" + changeMap);
            mergedStatus = merged.toString();

            return result;
        } catch (JSONException e) {
            Logs.error("MonitorCt", device.id + " merge status err!" + e);
        }
        return new ArrayList<>();
    }

    /**
     * COAP_V4 values arrive wrapped. A success wrapper's v is unwrapped into target. An error
     * wrapper whose ec and dec are both below 1 is copied as it stands, and any other error
     * wrapper is logged and dropped. Other protocol versions copy the value unchanged.
     */
    private void disposeValue(JSONObject source, JSONObject target, String key) throws JSONException {
        Object value = source.get(key);
        if (device.getCoapVer() == DeviceBase.COAP_V4) {
            if (value != null) {
                try {
                    AttrSucceed attrSucceed = (AttrSucceed) JsonUtils.fromJson(value.toString(), AttrSucceed.class);
                    if (attrSucceed == null || attrSucceed.v == null) {
                        AttrError attrError = (AttrError) JsonUtils.fromJson(value.toString(), AttrError.class);
                        if (!(attrError != null && attrError.ec < 1 && attrError.dec < 1)) {
                            Logs.error("MonitorCt", "disposeValue AttrError ==" + attrError.toString());
                        } else {
                            target.put(key, value);
                        }

                    } else {
                        // Nested objects and arrays are rebuilt as org.json types through Gson, so
                        // target.toString writes them as JSON instead of their toString text.
                        if (attrSucceed.v.toString().startsWith("{")) {
                            Gson gson = new Gson();
                            String jsonStr = gson.toJson(attrSucceed.v, attrSucceed.v.getClass());
                            target.put(key, new JSONObject(jsonStr));
                        } else if (attrSucceed.v.toString().startsWith("[")) {
                            Gson gson = new Gson();
                            String jsonStr = gson.toJson(attrSucceed.v, attrSucceed.v.getClass());
                            target.put(key, new JSONArray(jsonStr));
                        } else {
                            target.put(key, attrSucceed.v);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    Logs.debug("MonitorCt", "JsonSyntaxException cant disposeValue ");
                    target.put(key, value);
                } catch (Exception e) {
                    Logs.error("MonitorCt", "disposeValue err object==" + value.toString());
                }
            }
        } else {
            target.put(key, value);
        }
    }

    /**
     * 设置频率值
     */
    public void setFrequency(Frequency f) {
        // Ignoring null keeps frequency non-null, which isSubscribedTo relies on when it calls
        // frequency.equals.
        if (f == null) {
            return;
        }

        if (!f.equals(frequency)) {
            Logs.debug("MonitorCt", device.id + " mc sub from " + frequency + " to " + f);
            frequency = f;
        }
    }

    /**
     * Remote plus local gives LocalWifi, remote alone gives Remote, and no remote link gives None
     * even if local is up. Returns true only when the result differs from the stored adapterType.
     */
    public boolean updateAdapterType() {
        AdapterType nType;
        if (device.isRemoteConnected()) {
            if (device.isLocalConnected()) {
                nType = AdapterType.LocalWifi;
            } else {
                nType = AdapterType.Remote;
            }
        } else {
            nType = AdapterType.None;
        }
        if (nType.equals(adapterType)) // 无切换,不改变
            return false;

        Logs.debug("MonitorCt", device.id + " mc sub from " + adapterType + " to " + nType);
        adapterType = nType;
        return true;
    }

    /**
     * 设置本地WiFi通道的连接状态
     *
     * @param connectState 连接状态
     */
    public void setConnectState(DeviceConnectState connectState) {
        // Writes only the device's LocalWifi state; the Remote state is untouched.
        this.device.setDeviceConnectState(AdapterType.LocalWifi, connectState);
    }

    /**
     * By default recordError, getQueryResult, matchesFrequency, canHeartbeat, getErrorCount and
     * the other empty hooks track nothing. Queries always report Success, no frequency matches and
     * heartbeats are never allowed.
     */
    public void recordError(int errorCode) {

    }

    /**
     * Returns true once count reaches 3; counts 0 to 2 give false.
     */
    public boolean shouldRetry(int count) {
        return count >= 3;
    }

    public QueryResultType getQueryResult() {
        return QueryResultType.Success;
    }

    public boolean matchesFrequency(Frequency f) {
        return false;
    }

    public void updateFrequency() {

    }

    public boolean canHeartbeat() {
        return false;
    }

    public void markHeartbeat() {

    }

    public void resetQuery() {

    }

    public int getErrorCount() {
        return 0;
    }

    protected AdapterType resolveAdapter(AdapterType type) {
        // Auto maps to the channel last chosen by updateAdapterType; any explicit type passes
        // through unchanged.
        return AdapterType.Auto.equals(type) ? adapterType : type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DeviceMonitor that = (DeviceMonitor) o;
        // Monitors are equal only when they have the same concrete class and equal devices.
        // hashCode follows the device to stay consistent with this.
        return device.equals(that.device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    public String getDeviceId() {
        return device.id;
    }

    @Override
    public String toString() {
        // js is true while no status has been merged yet.
        return "{" +
                "#" + device.id + "#" + device.productId +
                "("
                + device.getDeviceConnectState(AdapterType.Remote)
                + "-" + device.getDeviceConnectState(AdapterType.LocalWifi)
                + ")" +
                "js:" + (this.mergedStatus == null) +
                '}';
    }

    public String getDebugInfo() {
        // time is the milliseconds since the last send, or -1 if nothing was sent; snt prints the
        // raw pending timestamp.
        long sent = lastSendTime.get();
        return "{" +
                "frq=" + frequency +
                ", snt=" + pendingSince +
                ", time=" + (sent >= 0 ? (SystemClock.elapsedRealtime() - sent) : sent) +
                ", type=" + adapterType +
                ", should=" + shouldHeartbeat() +
                '}';
    }
}
