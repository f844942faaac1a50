/*
 * Tracks firmware upgrades for devices through one process-wide instance. queryUpgradeInfo runs an
 * asynchronous chain: device upgrade status for non-door-lock categories, then the firmware
 * version from the device API, then a server check for a newer version. The combined
 * DevUpgradeData is cached per device id. As a DeviceCenter listener, it turns realtime status
 * keys into ProgressListener calls. It also turns upgrade event packets in three message formats
 * into status codes 0 to 6 for StatusListeners, posting both kinds of call to the main thread.
 * Status 6 drops the cached entry, so the next cached lookup queries again.
 */
package com.cydalin.spotmau.upgrade.updater;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.coap.parser.payload.EventEntry;
import com.cydalin.spotmau.coredev.coap.parser.payload.ReportEventsPayload;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.coap.message.UpgradeEventPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.ReportEtsReqPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.upgrade.api.ProgressListener;
import com.cydalin.spotmau.upgrade.api.StatusListener;
import com.cydalin.spotmau.upgrade.bean.DevNewVerInfo;
import com.cydalin.spotmau.upgrade.bean.DevNewVersionRequest;
import com.cydalin.spotmau.upgrade.bean.DevNewVersionResult;
import com.cydalin.spotmau.upgrade.bean.DevUpgradeData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevUpgradeManager implements DeviceEvents.PacketListener, DeviceEvents.StatusListener {

    /**
     * Keyed by device id; filled by cacheUpgradeInfo, updated in place by notifyUpgradeStatus, and
     * emptied per device on status 6.
     */
    private HashMap<String /** dev id **/, DevUpgradeData> upgradeInfoCache = new HashMap<>();

    /**
     * Weak references, so registering here does not keep a listener alive; cleared entries stay in
     * the list and are skipped when notifying.
     */
    private ArrayList<WeakReference<ProgressListener>> upgradeListeners = new ArrayList<>(4);
    private ArrayList<WeakReference<StatusListener>> statusListeners = new ArrayList<>(4);

    /**
     * Listener calls are posted here so UI code runs on the main thread, whichever thread
     * delivered the device event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class Holder {
        public static final DevUpgradeManager INSTANCE = new DevUpgradeManager();
    }

    public static DevUpgradeManager getInstance() {
        return Holder.INSTANCE;
    }

    public void registerCallbacks() {

        // Registers for both realtime state changes (onStatusChanged) and device packets
        // (onPacket).
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceEventListener(this);

    }

    /**
     * request upgrade info from the device and the server
     */
    public void queryUpgradeInfo(String devId, ResultCallback<DevUpgradeData> cb) {

        // With no callback nothing could receive the result, so nothing is requested.
        if (cb == null) {
            return;
        }

        DeviceBase mau = DeviceCenter.getInstance().getDevice(devId);
        if (mau != null) {

            // A device counts as reachable if it is remote-connected, BLE-connected or asleep;
            // 1010 is reported only when all three are false.
            if (!mau.isRemoteConnected() && !mau.isBLEConnected() && !mau.isSleep()) {
                Logs.debug("DevUpgradeManager", "dev is offline:" + mau.id);
                notifyResult(1010, cb);
                return;
            }
            Logs.debug("DevUpgradeManager", "start req upgrade info category:" + mau.category + ",devId:" + mau.id);
            // Door-lock categories skip the upgrade-status request and go straight to firmware
            // info, so their cached status is whatever mau.upgradeStatus already held.
            if (!CategoryType.DoorLock.equals(mau.category) && !CategoryType.DoorLockYW.equals(mau.category)) {

                requestUpgradeStatus(mau, cb);
            } else {

                requestFirmwareInfo(mau, cb);
            }
        } else {
            // An unknown device id reports 1003 with null data.
            notifyResult(1003, cb);
        }
    }

    /**
     * if no cache request upgrade info from query action
     */
    public void getCachedUpgradeInfo(String devId, ResultCallback<DevUpgradeData> cb) {
        if (cb == null) return;

        // A hit answers synchronously with 200 on the caller's thread. A miss falls through to the
        // full asynchronous query, which fills the cache once the firmware version is known.
        DevUpgradeData dud = upgradeInfoCache.get(devId);
        if (dud != null) {
            Logs.debug("DevUpgradeManager", "req get upgrade info from cache:" + dud);
            cb.onResultCallback(200, dud);
            return;
        }

        queryUpgradeInfo(devId, cb);
    }


    private void notifyResult(int code, ResultCallback<DevUpgradeData> cb) {
        if (cb != null) {
            cb.onResultCallback(code, null);
        }
    }

    /**
     * Builds a fresh entry, replacing any earlier one for the device, then reports 200; this also
     * runs when no newer version was found, with newDevVer null.
     */
    private void cacheUpgradeInfo(DeviceBase mau, int upgradeStatus, String curVer, DevNewVerInfo newDevVer, ResultCallback<DevUpgradeData> cb) {
        DevUpgradeData dud = new DevUpgradeData();
        dud.setUpgradeStatus(upgradeStatus);
        dud.setDevNewVerInfo(newDevVer);
        dud.setVer(curVer);
        dud.setDevId(mau.id);

        upgradeInfoCache.put(mau.id, dud);

        if (cb != null) {
            cb.onResultCallback(200, dud);
        }
    }

    public void addUpgradeListener(final ProgressListener listener) {
        if (listener == null) return;
        // Wrapped in a new WeakReference only when CollectionUtils.indexOf returns a negative
        // index for the listener.
        if (CollectionUtils.indexOf(upgradeListeners, listener) < 0) {
            upgradeListeners.add(new WeakReference<>(listener));
        }
    }

    public void removeUpgradeListener(ProgressListener listener) {
        if (listener == null) return;

        int index = CollectionUtils.indexOf(upgradeListeners, listener);
        // The bounds check keeps a negative not-found index from reaching remove.
        if (0 <= index && index < upgradeListeners.size()) {
            upgradeListeners.remove(index);
        }
    }

    public void addStatusListener(StatusListener listener) {
        if (listener == null) return;
        if (CollectionUtils.indexOf(statusListeners, listener) < 0) {
            statusListeners.add(new WeakReference<>(listener));
        }
    }

    public void removeStatusListener(StatusListener listener) {
        if (listener == null) return;
        int index = CollectionUtils.indexOf(statusListeners, listener);
        if (0 <= index && index < statusListeners.size()) {
            statusListeners.remove(index);
        }
    }

    /**
     * 主线程中通知UI
     * 主动设置dev升级状态
     *
     * @param status 升级状态
     */
    private void notifyUpgradeStatus(String devId, int status) {

        // Updates the cached entry in place, so a later getCachedUpgradeInfo returns the latest
        // realtime status; with no cache entry, only listeners hear it.
        DevUpgradeData dud = upgradeInfoCache.get(devId);
        if (dud != null) {
            dud.setUpgradeStatus(status);
        }

        final String deviceId = devId;
        final int upgradeStatus = status;
        for (int i = 0; i < upgradeListeners.size(); i++) {

            ProgressListener listener = upgradeListeners.get(i).get();
            if (listener != null) {
                // One post per live listener; deviceId and upgradeStatus are captured, so each
                // runnable sees the values from this call.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(deviceId, upgradeStatus);
                    }
                });
            }
        }
    }

    private void notifyStatusChanged(String devId, int status) {

        // remove upgrade infoCache once the upgrade succeeded (status 6)
        if (6 == status) {
            // Removing the entry forces the next getCachedUpgradeInfo to query the device and
            // server again, since the firmware version has changed.
            upgradeInfoCache.remove(devId);
        }

        final String deviceId = devId;
        final int upgradeStatus = status;
        for (int i = 0; i < statusListeners.size(); i++) {
            // get() returns null once the listener has been collected; such slots are skipped, not
            // removed.
            StatusListener listener = statusListeners.get(i).get();
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStatus(deviceId, upgradeStatus);
                    }
                });
            }
        }
    }


    /**
     * 从远端请求升级状态
     */
    private void requestUpgradeStatus(final DeviceBase mau, final ResultCallback<DevUpgradeData> cb) {
        mau.reqGetUpgradeStatus(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer upgradeStatus) {
                Logs.debug("DevUpgradeManager", "req dev upgrade status:" + code + ",upgradeStatus:" + upgradeStatus + ",devId:" + mau.id);

                // Success needs both a success code from ResponseCodes and a non-null status;
                // otherwise the code is passed on with null data and the chain stops.
                if (ResponseCodes.isSuccessCode(code) && upgradeStatus != null) {
                    // cached
                    mau.upgradeStatus = upgradeStatus;
                    // The status is stored on the device first because requestNewVersion later
                    // reads mau.upgradeStatus into the cache entry.
                    requestFirmwareInfo(mau, cb);
                } else {
                    notifyResult(code, cb);
                }
            }
        });
    }

    private void requestFirmwareInfo(final DeviceBase mau, final ResultCallback<DevUpgradeData> cb) {

        ServiceLocator.getDeviceApi().getBaseInfo(mau.id, new ResultCallback<DeviceBaseInfo>() {
            @Override
            public void onResultCallback(int code, DeviceBaseInfo info) {
                Logs.debug("DevUpgradeManager", "req dev firmware status:" + code + ",info" + info + ",devId:" + mau.id);

                // Success here is judged only by a non-empty firmware version, not by the code:
                // code 200 with an empty version still ends the chain, reporting 200 with null.
                if (info != null && !TextUtils.isEmpty(info.getFirmwareVersion())) {
                    // cached
                    mau.firmwareVerion = info.getFirmwareVersion();
                    // The version is stored on the device because requestNewVersion builds its
                    // request from mau.firmwareVerion.
                    requestNewVersion(mau, cb);
                } else {
                    notifyResult(code, cb);
                }
            }
        });
    }

    private void requestNewVersion(final DeviceBase mau, final ResultCallback<DevUpgradeData> cb) {

        // The request carries the device id, current firmware version, product id, the type
        // firmware and 0.
        DevNewVersionRequest request = new DevNewVersionRequest(mau.id, mau.firmwareVerion,
                mau.productId, "firmware", 0);

        UpgradeRepository.getInstance().checkUpgrade("requestVersion", request, new ResultCallback<DevNewVersionResult>() {
            @Override
            public void onResultCallback(int code, DevNewVersionResult result) {
                Logs.debug("DevUpgradeManager", "req new version status:" + code + ",devId:" + mau.id);

                // Only the first returned version is cached as the new-version info.
                if (code == 200 && result != null
                        && result.versions != null && result.versions.size() > 0) {
                    cacheUpgradeInfo(mau, mau.upgradeStatus, mau.firmwareVerion,
                            result.versions.get(0), cb);
                } else {
                    // A failed server call or an empty list still caches status and version, with
                    // null new-version info, and reports 200.
                    cacheUpgradeInfo(mau, mau.upgradeStatus, mau.firmwareVerion, null, cb);
                }
            }
        });
    }


    /**
     * 设备状态更新
     *
     * @param deviceMonitor DeviceMonitor
     * @param changedJson   设备状态json
     * @param changedKeys   改变的状态key列表
     */
    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String changedJson, List<String> changedKeys) {
        // upgrd_status is checked first, and ust is read only when upgrd_status did not change.
        // E.g. changedJson {"ust":3} with key ust sets mau.upgradeStatus to 3 and posts 3 to every
        // live ProgressListener.
        if (changedKeys.contains("upgrd_status")) {
            DeviceBase mau = deviceMonitor.device;
            mau.upgradeStatus = parseUpgradeStatus(changedJson, "upgrd_status");
            Logs.debug("DevUpgradeManager", "on real time state updated upgradeStatus:" + mau.upgradeStatus + ",devId" + mau.id);
            notifyUpgradeStatus(mau.id, mau.upgradeStatus);
        } else if (changedKeys.contains("ust")) {
            DeviceBase mau = deviceMonitor.device;
            mau.upgradeStatus = parseUpgradeStatus(changedJson, "ust");
            Logs.debug("DevUpgradeManager", "on real time state updated v4 upgradeStatus:" + mau.upgradeStatus + ",devId" + mau.id);
            notifyUpgradeStatus(mau.id, mau.upgradeStatus);
        }
    }

    /**
     * parse realtime json
     *
     * @param json json
     * @return upgrade status
     */
    private int parseUpgradeStatus(String json, String key) {
        // Returns the int under the key; a missing key, a non-integer value or unparsable JSON all
        // give 0, the same value as a real status 0.
        try {
            JSONObject jObj = new JSONObject(json);
            if (jObj.has(key)) {
                return jObj.getInt(key);
            }
        } catch (JSONException ex) {
            Logs.debug("DevUpgradeManager", "parse upgrade status error:" + ex.toString());
        }
        return 0;
    }

    /**
     * 设备上报的event监听
     *
     * @param protocolPacket coap 消息包
     */
    @Override
    public void onPacket(CoapMessage protocolPacket) {

        DeviceBase mau = DeviceCenter.getInstance().getDevice(protocolPacket.devId);
        // Packets from devices that DeviceCenter does not know are ignored.
        if (mau == null) return;

        Logs.debug("DevUpgradeManager", "on device event base notified uri:" + protocolPacket.uri);

        // Plain URI events map to statuses: start_down 0, down_success 1, down_failed 2,
        // firm_valid_failed 3, start_upgrd 4, upgrd_failed 5, upgrd_success 6. The V3 and V4
        // branches reuse these numbers.
        if ("event/start_down".equals(protocolPacket.uri)) {
            notifyStatusChanged(mau.id, 0);

        } else if ("event/down_success".equals(protocolPacket.uri)) {

            notifyStatusChanged(mau.id, 1);

        } else if ("event/down_failed".equals(protocolPacket.uri)) {

            notifyStatusChanged(mau.id, 2);

        } else if ("event/firm_valid_failed".equals(protocolPacket.uri)) {

            notifyStatusChanged(mau.id, 3);

        } else if ("event/start_upgrd".equals(protocolPacket.uri)) {

            notifyStatusChanged(mau.id, 4);

        } else if ("event/upgrd_failed".equals(protocolPacket.uri)) {

            notifyStatusChanged(mau.id, 5);

        } else if ("event/upgrd_success".equals(protocolPacket.uri)) {
            // The new version is written to the device before notifying, so listeners that read
            // the device see it; without an UpgradeEventPayload the old version stays.
            if (protocolPacket.payload instanceof UpgradeEventPayload) {
                UpgradeEventPayload eventPayload = (UpgradeEventPayload) protocolPacket.payload;
                mau.firmwareVerion = eventPayload.new_ver;
            }
            notifyStatusChanged(mau.id, 6);

        } else if (CoapPath.V3_NOTIFY_DEV_EVENT.getPath().equals(protocolPacket.uri)) {
            // 升级结果
            if (protocolPacket.payload instanceof ReportEventsPayload) {
                ReportEventsPayload eventPayload = (ReportEventsPayload) protocolPacket.payload;
                // Only the first event in the report is examined; others in the same packet are
                // ignored.
                if (eventPayload.events != null && eventPayload.events.size() > 0) {
                    EventEntry eventEntry = eventPayload.events.get(0);
                    Logs.debug("DevUpgradeManager", "on device event v3 notified uri:" + eventEntry.event_name);
                    if ("firm_start_upgrd".equals(eventEntry.event_name)) {
                        notifyStatusChanged(mau.id, 4);

                    } else if ("firm_upgrd_success".equals(eventEntry.event_name)) {
                        // The version comes from event_value.infos when it is an
                        // UpgradeEventPayload; otherwise status 6 is still sent with the old
                        // version.
                        if (eventEntry.event_value.infos != null && eventEntry.event_value.infos instanceof UpgradeEventPayload) {
                            mau.firmwareVerion = ((UpgradeEventPayload) eventEntry.event_value.infos).new_ver;
                        }
                        notifyStatusChanged(mau.id, 6);

                    } else if ("firm_upgrd_failed".equals(eventEntry.event_name)) {
                        notifyStatusChanged(mau.id, 5);
                    } else if ("firm_start_down".equals(eventEntry.event_name)) {
                        notifyStatusChanged(mau.id, 0);

                    } else if ("firm_down_success".equals(eventEntry.event_name)) {
                        notifyStatusChanged(mau.id, 1);

                    } else if ("firm_down_failed".equals(eventEntry.event_name)) {
                        notifyStatusChanged(mau.id, 2);

                    } else if ("firm_valid_failed".equals(eventEntry.event_name)) {
                        notifyStatusChanged(mau.id, 3);
                    }
                }
            }

        } else if (CoapPath.V4_NOTIFY_DEV_EVENT.getPath().equals(protocolPacket.uri)) {
            // 升级结果
            if (protocolPacket.payload instanceof ReportEtsReqPayload) {
                ReportEtsReqPayload eventPayload = (ReportEtsReqPayload) protocolPacket.payload;
                // tid sgn is ignored; other unmatched tid values also produce only the log line.
                if ("sgn".equals(eventPayload.tid)) {
                    // nothing to do
                } else {
                    Logs.debug("DevUpgradeManager", "on device event v4 notified uri:" + eventPayload.tid);
                    // tid values map onto the same status codes: fsd 0, fds 1, fdf 2, fvf 3, fsu
                    // 4, fuf 5, fus 6.
                    if ("fsd".equals(eventPayload.tid)) {
                        notifyStatusChanged(mau.id, 0);

                    } else if ("fds".equals(eventPayload.tid)) {
                        notifyStatusChanged(mau.id, 1);

                    } else if ("fdf".equals(eventPayload.tid)) {
                        notifyStatusChanged(mau.id, 2);

                    } else if ("fvf".equals(eventPayload.tid)) {
                        notifyStatusChanged(mau.id, 3);

                    } else if ("fsu".equals(eventPayload.tid)) {
                        notifyStatusChanged(mau.id, 4);

                    } else if ("fuf".equals(eventPayload.tid)) {
                        notifyStatusChanged(mau.id, 5);

                    } else if ("fus".equals(eventPayload.tid)) {
                        if (eventPayload.req != null) {
                            // The new version is read from the req map under nv and cast to
                            // String; a missing key sets null.
                            mau.firmwareVerion = (String) eventPayload.req.get("nv");
                        }
                        notifyStatusChanged(mau.id, 6);
                    }
                }
            }
        }
    }


}
