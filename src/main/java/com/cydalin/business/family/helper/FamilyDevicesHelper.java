/*
 * Loads a family's device list, installs it in DeviceCenter, then refreshes each device's remote
 * connection state. loadFamilyDevices starts a 120-second timeout and fetches the list from the
 * family service. A non-empty list goes to applyDeviceList, which resets DeviceCenter, marks
 * devices Waiting and reports them to the caller before their states are known. A posted
 * refreshDeviceStates then runs queryDeviceStatus, which retries once and sets each device's
 * state, going through syncDeviceState for live ones; on success finishDeviceLoad prepares IPC and
 * curtain devices, searches when the network is up and notifies CoapProxy. Shared static state is
 * the loadingDevices flag and a main-looper Handler that runs the timeout and the status results.
 */
package com.cydalin.business.family.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydalin.business.device.helper.DeviceBizHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.BluetoothLink;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.main.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FamilyDevicesHelper {
    /**
     * Set true at the start of every load and set false only by the timeout. The service callback
     * checks it to drop a response that arrives after the timeout has fired.
     */
    private static boolean loadingDevices;
    /**
     * Bound to the main looper. The load timeout and every queryDeviceStatus result run on it, so
     * the device state changes made there happen on the main thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * load my devices
     */
    public static void loadFamilyDevices(int familyId,
                                         ResultCallback<List<DeviceBase>> callback) {
        // Drops commands still queued from an earlier load before the device list is replaced.
        CommandQueue.getInstance().cancelAll();
        // Logs the maximum heap in MiB; for example, 268435456 bytes divided by 1048576 logs 256.
        Logs.info("FamilyDevicesHelper", Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
        loadingDevices = true;

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logs.debug("FamilyDevicesHelper", "req device list is no callback after " + 120);
                loadingDevices = false;
                if (callback != null) {
                    callback.onResultCallback(1000, null);
                }
            }
        };
        // 240 * 500 is 120000 ms, the 120 seconds named in the timeout log. On expiry the caller
        // gets code 1000 with null data.
        mainHandler.postDelayed(runnable, 240 * 500);

        FamilyServiceHolder.getService().getDevices(familyId, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (List<DeviceBase>) data);
            }

            public void handleResult(int code, List<DeviceBase> data) {
                // Cancels the timeout first so it cannot also fire for this load.
                mainHandler.removeCallbacks(runnable);
                // If the timeout already ran, loadingDevices is false (unless a newer load set it
                // again) and this response is ignored, so the caller is not answered twice.
                if(callback == null || !loadingDevices) return;
                // A failed request still returns an empty list rather than null, and leaves
                // DeviceCenter untouched.
                if (!ResponseCodes.isSuccessCode(code)) {
                    callback.onResultCallback(code, new ArrayList<DeviceBase>(0));
                } else if (data == null || data.isEmpty()) {
                    // An empty family clears DeviceCenter and its queued commands, so no devices
                    // from an earlier list remain.
                    DeviceCenter.getInstance().reset();
                    CommandQueue.getInstance().cancelAll();
                    callback.onResultCallback(code, new ArrayList<DeviceBase>(0));
                } else {
                    applyDeviceList(data, callback);
                }
            }
        });
    }

    private static void applyDeviceList(final List<DeviceBase> data, ResultCallback<List<DeviceBase>> callback) {
        // Clears DeviceCenter before adding, so the new list replaces the old one instead of
        // merging with it.
        DeviceCenter.getInstance().reset();
        for (DeviceBase dev : data) {
            // Every device starts Waiting on the remote channel until queryDeviceStatus decides
            // its state.
            dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Waiting);
            // Door locks that support offline unlock get an extra Bluetooth channel, which starts
            // Disconnected.
            if (dev instanceof DoorLock && ((DoorLock) dev).supportsOfflineUnlock()) {
                dev.addChannel(new BluetoothLink(dev));
                dev.setDeviceConnectState(AdapterType.Bluetooth, DeviceConnectState.Disconnected);
            }
        }
        DeviceCenter.getInstance().addDevices(data);
        // The caller gets the list with code 200 before any remote state is known. The state
        // refresh runs afterwards from a posted task.
        callback.onResultCallback(200, data);
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                refreshDeviceStates(data);
            }
        });
    }

    private static void refreshDeviceStates(final List<DeviceBase> data) {
        // Starts at depth 0, which allows one retry.
        queryDeviceStatus(data, 0, new ResultCallback() {

            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (List<DeviceBase>) data);
            }
            public void handleResult(int code, final List<DeviceBase> devices) {
                if(ResponseCodes.isSuccessCode(code)) {
                    // Here devices is the full list passed back by queryDeviceStatus, not only the
                    // returned states. A non-empty list finishes loading from a posted task.
                    if(devices != null && devices.size() > 0) {
                        AppContext.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                finishDeviceLoad(devices);
                            }
                        });
                    }
                }else if(devices != null) {
                    // Reached once both attempts have failed. Every device in the original list is
                    // marked remote Disconnected instead of staying Waiting.
                    for (DeviceBase d : devices) {
                        d.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
                    }
                }
            }
        });
    }

    /**
     * req current device status, retried once on failure
     */
    private static void queryDeviceStatus(final List<DeviceBase> deviceList, final int deep,
                                          final ResultCallback<List<DeviceBase>> callback) {
        // Each result is re-posted to mainHandler, so the retry, the state updates and the
        // callback all run on the main thread.
        ServiceLocator.getDeviceListApi().updateDeviceList(deviceList, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleResult(code, (List<DeviceBase>) data);
            }

            public void handleResult(final int code, final List<DeviceBase> state) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ResponseCodes.isSuccessCode(code)) {
                            // If deep 0 fails, the request is retried with deep 1. A second
                            // failure reports the code with the unchanged original list, so at
                            // most two requests are made.
                            if (deep < 1) {
                                queryDeviceStatus(deviceList, deep + 1, callback);
                            } else if (callback!=null){
                                callback.onResultCallback(code, deviceList);
                            }
                            return;
                        }

                        // Only devices present in deviceList are updated, and returned ids not
                        // found there are skipped. Devices absent from the response keep their
                        // current state.
                        for (DeviceBase de : state) {
                            int index = DevicesHelper.indexOfDeviceId(deviceList, de.id);
                            if (index < 0) continue;
                            DeviceConnectState savedState = de.getDeviceConnectState(AdapterType.Remote);
                            DeviceBase dev = deviceList.get(index);

                            // Bluetooth door locks are set to Sleep whatever the service reported.
                            if (dev instanceof DoorLock && ((DoorLock) dev).isBluetoothLock()) {
                                dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Sleep);
                            } else if (!savedState.equals(DeviceConnectState.Disconnected)) {
                                // Any reported state other than Disconnected goes through
                                // syncDeviceState, which may query the device before setting its
                                // state.
                                syncDeviceState(dev, savedState);
                            } else {
                                dev.setDeviceConnectState(AdapterType.Remote, savedState);
                            }
                        }

                        // Passes the original deviceList rather than the returned states, so the
                        // callback sees the local objects that were just updated.
                        if(callback!=null)
                            callback.onResultCallback(code,deviceList);
                    }
                });
            }
        });
    }

    private static void syncDeviceState(final DeviceBase dev, DeviceConnectState savedState) {
        // For an MdbDevice, real-time status and then power saving are queried in sequence. The
        // device is marked Connected when the power-saving reply arrives, whatever either result
        // code, and keeps its previous remote state until then.
        if (dev instanceof MdbDevice) {
            dev.queryRealTimeStatus(new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handleRealTimeStatus(code, (String) data);
                }
                public void handleRealTimeStatus(int errno, String rs) {
                    ((MdbDevice) dev).getPowerSaving(new ResultCallback() {
                        @Override
                        public void onResultCallback(int code, Object data) {
                            handlePowerSaving(code, (DeviceMarker) data);
                        }
                        public void handlePowerSaving(int errno, DeviceMarker marker) {
                            dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
                        }});
                }});

            // Runs alongside the status chain. The pitch config is stored and saved locally only
            // on code 200 with a non-empty map.
            ServiceLocator.getDeviceApi().getTalkVoice(dev.id, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handlePitchConfig(code, (Map<String, Integer>) data);
                }

                public void handlePitchConfig(int errno, Map<String, Integer> config) {
                    if (errno == 200 && config != null && config.size() > 0) {
                        ((MdbDevice) dev).extraInfo.pitchConfig = config;
                        dev.saveLocalData();
                    }
                }
            });
        } else if(dev instanceof IpcDevice){
            // For an IpcDevice, the device is marked Connected when the real-time status reply
            // arrives, whatever its code.
            dev.queryRealTimeStatus(new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handleRealTimeStatus(code, (String) data);
                }

                public void handleRealTimeStatus(int errno, String rs) {
                    dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
                }
            });
        } else{
            // Other devices take the reported state at once. The sensor query below has no
            // callback, so its result is not awaited.
            if(dev.category.parentType() == CategoryType.Sensor&& dev.getCoapVer() == DeviceBase.COAP_V4) {
                // 每次加载时再查询一次传感器的实时状态
                dev.queryRealTimeStatus(null);
            }
            dev.setDeviceConnectState(AdapterType.Remote, savedState);
        }
    }

    /**
     * Adds nothing to DeviceCenter; it walks the devices already there. IPC devices are restored
     * from local data, and curtains fetch their type while it is still null.
     */
    private static void addDevicesToCenter() {
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevices();
        if (devices == null || devices.isEmpty()) {
            return;
        }

        for (DeviceBase dev : devices) {
            try {
                if (dev == null)
                    continue;
                if (dev instanceof BaseIPC) {
                    ((BaseIPC) dev).initFromLocalData();
                } else if (dev instanceof Curtain) {
                    if (((Curtain) dev).curtainType == null) {
                        ((Curtain) dev).fetchCurtainType(null);
                    }
                }
            } catch (Exception ex) {//catch exception for avoiding crash.
                // Each device is handled in its own try, so one failure is logged and the
                // remaining devices are still processed.
                Logs.error("FamilyDevicesHelper", "Fail to add dev to DeviceCenter:" + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Reached from a task posted through AppContext and then posted again onto mainHandler, so
     * this work runs on the main thread after the state refresh.
     */
    private static void finishDeviceLoad(final List<DeviceBase> data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                addDevicesToCenter();

                // The device search starts only when the network is available.
                if (NetworkUtil.isNetworkAvailable(AppContext.getInstance().getApplication())) {
                    DeviceBizHelper.searchDevices();
                }
                // Each standalone device has its current state passed to CoapProxy.
                for (DeviceBase dv : DeviceCenter.getInstance().getDevices()) {
                    if (dv.isStandalone()) {
                        CoapProxy.getInstance().onDeviceStateChanged(dv);
                    }
                }
                // Called whether or not searchDevices ran above.
                DeviceCenter.getInstance().stopSearch();
            }
        });
    }
}
