/*
 * Tracks firmware upgrade progress for devices and reports it to registered UpgradeListeners as an
 * integer state code, with version info attached only for state 1. State arrives on two paths. In
 * the pull path, checkUpgradeStatus queries the device's real-time status, may fetch its firmware
 * version, and may ask UpgradeRepository for a newer version. In the push path, onPacket maps CoAP
 * upgrade events to the same codes. register() must be called before packets and real-time updates
 * arrive, and unregister() stops both. Along the way the device objects get their firmwareVerion
 * and upgradeStatus fields written.
 */
package com.cydalin.ui.device.action;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.parser.payload.EventEntry;
import com.cydalin.spotmau.coredev.coap.parser.payload.ReportEventsPayload;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.coap.message.UpgradeEventPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.ReportEtsReqPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.upgrade.bean.DevNewVerInfo;
import com.cydalin.spotmau.upgrade.bean.DevNewVersionRequest;
import com.cydalin.spotmau.upgrade.bean.DevNewVersionResult;
import com.cydalin.spotmau.upgrade.updater.UpgradeRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UpgradeManager implements DeviceEvents.PacketListener, DeviceEvents.StatusListener {
    public static final String TAG = "upgrade$" + UpgradeManager.class.getSimpleName();
    /**
     * Called for every state change of any device this manager handles. newVerInfo is set only for
     * state 1 from requestNewVersion; notifyState passes null for every other code.
     */
    public interface UpgradeListener {
        public void onUpgradeStateChanged(String devId, int state, DevNewVerInfo newVerInfo);
    }

    /**
     * Created by the first addListener call and null until then; notifyListeners and
     * removeListener both handle the null case.
     */
    private List<UpgradeListener> listeners;

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per state
     * change.
     */
    public void addListener(UpgradeListener listener) {
        if (listener == null) return;
        if (listeners == null) {
            listeners = new ArrayList<UpgradeListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpgradeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Subscribes to DeviceCenter for device packets (onPacket) and real-time state
     * (onStatusChanged). Pair it with unregister so this instance stops receiving them.
     */
    public void register() {
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
    }

    public void unregister() {
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
    }


    /**
     * Chooses how to start the check. A COAP_V4 device that is BLE- or remote-connected is queried
     * when its firmware version is empty; otherwise requestNewVersion runs directly. A V4 device
     * with neither connection reports state 0. Any other device reports 0 only when it is neither
     * remote-connected nor asleep; a sleeping or remote-connected one is queried.
     */
    public void checkUpgradeStatus(final DeviceBase device) {
        if (device.getCoapVer() == DeviceBase.COAP_V4) {
            if ((device.isBLEConnected() || device.isRemoteConnected()) &&
                    TextUtils.isEmpty(device.firmwareVerion)) {
                queryUpgradeStatus(device);
            } else if (device.isBLEConnected() || device.isRemoteConnected()) {
                requestNewVersion(device);
            } else {
                notifyState(device.id, 0);
            }

        } else {
            if (!device.isRemoteConnected() && !device.isSleep()) {
                Logs.debug(TAG, "device is offline mDevId:"+device.id);
                notifyState(device.id, 0);
            } else {
                queryUpgradeStatus(device);
            }
        }
    }

    /**
     * Reads the upgrade status from the device's real-time JSON, using key "ust" for COAP_V4 and
     * "upgrd_status" otherwise, with 0 when the key is absent. Only the non-V4 value is stored on
     * device.upgradeStatus. Codes 1 and 4 map to state 3, 2 to 2, and 3 to 4; any other code
     * continues the check. A non-200 status, empty data or unparsable JSON notifies no listener at
     * all.
     */
    private void queryUpgradeStatus(final DeviceBase device) {
        device.queryRealTimeStatus(new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object result) {
                onRealTimeStatus(status, (String)result);
            }

            public void onRealTimeStatus(int status, String data) {
                Logs.debug(TAG, "query real time status status:" + status +",data:"+data+",mDevId:"+device.id);
                if (status == 200 && !TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonState = new JSONObject(data);
                        int upgradeStatus = 0;
                        if (device.getCoapVer() == DeviceBase.COAP_V4) {
                            if (jsonState.has("ust")) {
                                upgradeStatus = jsonState.getInt("ust");
                            }

                        } else {
                            if (jsonState.has("upgrd_status")) {
                                upgradeStatus = jsonState.getInt("upgrd_status");
                            }
                            device.upgradeStatus = upgradeStatus;
                        }

                        switch (upgradeStatus) {
                            case 1:
                            case 4:
                                notifyState(device.id, 3);
                                break;
                            case 2:
                                notifyState(device.id, 2);
                                break;
                            case 3:
                                notifyState(device.id, 4);
                                break;
                            default:
                                // Older-protocol devices fetch their firmware version first,
                                // because requestNewVersion sends device.firmwareVerion in its
                                // request.
                                if (device.getCoapVer() == DeviceBase.COAP_V4) {
                                    requestNewVersion(device);
                                } else {
                                    requestFirmwareVersion(device);
                                }
                                break;
                        }

                    } catch (JSONException e) {
                        Logs.error(TAG, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Stores a non-empty version on the device before requesting a newer one, so the repository
     * request carries it. A non-200 status or an empty reply ends the check with state 0.
     */
    private void requestFirmwareVersion(final DeviceBase device){
        device.reqFirmwareVer("firmware", new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object result) {
                onFirmwareVersion(status, (String)result);
            }

            public void onFirmwareVersion(int status, String firmwareVersion) {
                Logs.debug(TAG, "req firmware version status:" + status + ",data=" + firmwareVersion+",mDevId:"+device.id);
                if (200 == status && !TextUtils.isEmpty(firmwareVersion)) {
                    device.firmwareVerion = firmwareVersion;
                    requestNewVersion(device);
                } else {
                    notifyState(device.id, 0);
                }
            }
        });
    }

    @Override
    public void onPacket(CoapMessage coapMsg) {
        DeviceBase device = DeviceCenter.getInstance().getDevice(coapMsg.devId);
        if (device == null) return;

        Logs.debug(TAG, "on Device Event notified uri=" + coapMsg.uri);

        if ("event/start_upgrd".equals(coapMsg.uri)) {
            notifyState(device.id, 3);

        } else if ("event/upgrd_success".equals(coapMsg.uri)) {
            if (coapMsg.payload instanceof UpgradeEventPayload) {
                device.firmwareVerion =((UpgradeEventPayload)coapMsg.payload).new_ver;
            }
            notifyState(device.id, 0);

        } else if ("event/upgrd_failed".equals(coapMsg.uri)) {
            notifyState(device.id, 5);

        } else if ("event/start_down".equals(coapMsg.uri)) {
            notifyState(device.id, 2);

        } else if ("event/down_success".equals(coapMsg.uri)) {
            // Download success gives state 4 for an MdbDevice and 3 for every other device.
            if (device != null && device instanceof MdbDevice) {
                notifyState(device.id, 4);
            } else {
                notifyState(device.id, 3);
            }

        } else if ("event/down_failed".equals(coapMsg.uri)) {
            notifyState(device.id, 6);

        } else if ("event/firm_valid_failed".equals(coapMsg.uri)) {
            notifyState(device.id, 7);
        }

        else if (CoapPath.V3_NOTIFY_DEV_EVENT.getPath().equals(coapMsg.uri)) {
            if (coapMsg.payload instanceof ReportEventsPayload) {
                ReportEventsPayload etsPayload =(ReportEventsPayload) coapMsg.payload;
                // A null or empty event list is ignored, and only the first entry is examined, so
                // later events in the same payload produce no notification.
                if (etsPayload.events == null || etsPayload.events.size() <=0) return;

                EventEntry event = etsPayload.events.get(0);
                if ("firm_start_upgrd".equals(event.event_name)) {
                    notifyState(device.id, 3);

                } else if ("firm_upgrd_success".equals(event.event_name)) {
                    // The new version is copied only when infos is an UpgradeEventPayload; state 0
                    // is sent either way.
                    if (event.event_value.infos != null && event.event_value.infos instanceof UpgradeEventPayload) {
                        device.firmwareVerion =((UpgradeEventPayload)event.event_value.infos).new_ver;
                    }
                    notifyState(device.id, 0);

                } else if ("firm_upgrd_failed".equals(event.event_name)) {
                    notifyState(device.id, 5);

                } else if("firm_start_down".equals(event.event_name)) {
                    notifyState(device.id, 2);

                } else if("firm_down_success".equals(event.event_name)) {
                    if (device != null && device instanceof MdbDevice) {
                        notifyState(device.id, 4);
                    } else {
                        notifyState(device.id, 3);
                    }

                } else if("firm_down_failed".equals(event.event_name)) {
                    notifyState(device.id, 6);

                } else if("firm_valid_failed".equals(event.event_name)) {
                    notifyState(device.id, 7);
                }
            }

        } else if (CoapPath.V4_NOTIFY_DEV_EVENT.getPath().equals(coapMsg.uri)) {
            if (coapMsg.payload instanceof ReportEtsReqPayload) {
                ReportEtsReqPayload etsPayload =(ReportEtsReqPayload) coapMsg.payload;
                // tid "sgn" returns early, before logging. Any tid not listed below also ends with
                // no notification.
                if("sgn".equals(etsPayload.tid)) {
                    return;
                }

                Logs.debug(TAG, "event : " + etsPayload.tid);
                // Codes by tid: fsd 2, fds 3 or 4, fdf 6, fvf 7, fsu 3, fuf 5, fus 0.
                if ("fsd".equals(etsPayload.tid)) {
                    notifyState(device.id, 2);

                } else if ("fds".equals(etsPayload.tid)) {
                    // For fds, an MdbDevice that is also an MdbDevice2 gets 3, any other MdbDevice
                    // gets 4, and every remaining device gets 3.
                    if (device != null && device instanceof MdbDevice) {
                        if (device instanceof MdbDevice2) {
                            notifyState(device.id, 3);
                        } else {
                            notifyState(device.id, 4);
                        }
                    } else {
                        notifyState(device.id, 3);
                    }

                } else if("fdf".equals(etsPayload.tid)) {
                    notifyState(device.id, 6);
                } else if ("fvf".equals(etsPayload.tid)) {
                    notifyState(device.id, 7);

                } else if ("fsu".equals(etsPayload.tid)) {
                    notifyState(device.id, 3);
                } else if ("fuf".equals(etsPayload.tid)) {
                    notifyState(device.id, 5);

                } else if ("fus".equals(etsPayload.tid)) {
                    if (etsPayload.req != null) {
                        // The version is read from req under key "nv" and cast to String; a
                        // non-String value there throws ClassCastException.
                        device.firmwareVerion = (String) etsPayload.req.get("nv");
                    }
                    notifyState(device.id, 0);
                }
            }
        }
    }

    /**
     * Sends the device id, current firmwareVerion and productId to UpgradeRepository. Only status
     * 200 with a non-empty versions list yields state 1, carrying the first entry. Any other
     * reply, including an empty or null list, yields state 0.
     */
    private void requestNewVersion(final DeviceBase device) {
        final DevNewVersionRequest newVersionRequest= new DevNewVersionRequest(device.id, device.firmwareVerion,
                device.productId, "firmware", 0);
        UpgradeRepository.getInstance().checkUpgrade("requestVersion", newVersionRequest, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object result) {
                onVersionResult(status, (DevNewVersionResult) result);
            }

            public void onVersionResult(int status, DevNewVersionResult result) {
                Logs.debug(TAG, "req new version status:" + status + ",mDevId:"+device.id);
                if (status == 200 && result != null && result.versions != null && result.versions.size() > 0) {
                    notifyListeners(device.id, 1, result.versions.get(0));
                } else {
                    notifyState(device.id, 0);
                }
            }
        });
    }

    private void notifyState(String devId, int state) {
        notifyListeners(devId, state, null);
    }

    /**
     * Iterates the live list, so a listener must not add or remove listeners from inside
     * onUpgradeStateChanged, or the ArrayList iterator throws ConcurrentModificationException.
     */
    private void notifyListeners(String devId, int state, DevNewVerInfo newVerInfo) {
        if (listeners != null && listeners.size() > 0) {
            for (UpgradeListener listener : listeners) {
                listener.onUpgradeStateChanged(devId, state, newVerInfo);
            }
        }
    }

	@Override
	public void onStatusChanged(DeviceMonitor deviceMonitor, String status, List<String> keys) {
		Logs.verbose(TAG, "on real time state upgdated:" + keys + ",jsState:"+status);
		if (keys.contains("upgrd_status")) {
			try {
				JSONObject js = new JSONObject(status);
				int upgradeStatus = js.has("upgrd_status")? js.getInt("upgrd_status") : 0;
				deviceMonitor.device.upgradeStatus = upgradeStatus;
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}
	}

}
