/*
 * Coordinates device actions that span several core services: a network search, unbinding and
 * removal. searchDevices starts one finder run guarded by the shared static isSearching flag and
 * pushes each found device's local channel into CoapProxy and DeviceCenter. When the run completes
 * and family info is present, it requests a position fix for the first remote-connected CBox, MDB
 * or IPC device that the search also found. unbindDevice asks the family service for permission
 * and, on a success code, hands the device to removeDevice, which clears it from the device
 * center, CoAP keys, database and sort order.
 */
package com.cydalin.business.device.helper;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.business.device.validation.UpgradeValidator;
import com.cydalin.business.location.LocationHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.storage.DeviceDbManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.exception.BaseRuntimeException;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.impl.FamilyManagerImpl;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.util.DeviceSortHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceBizHelper {
    /**
     * Shared by all callers; set when a find starts and cleared only in onDevicesFound or
     * onFindError, so later calls return at once until one of those fires.
     */
    public static boolean isSearching = false;
    /**
     * Bound to the main looper, so runnables posted from finder callbacks run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs one find at a time. It is skipped while a search runs or when no devices are known yet,
     * and onDevicesFound or onFindError clears the flag.
     */
    public static void searchDevices() {
        if (isSearching || DeviceCenter.getInstance().getDevices().size() <= 0) {
            return;
        }
        IDeviceFind deviceFinder = ServiceLocator.getDeviceFinder();
        deviceFinder.setFindTimeout(20 * 1000);
        deviceFinder.findByProductId("0");
        isSearching = true;
        deviceFinder.registerCallback(new IDeviceFind.FindCallback() {
            @Override
            public void onDeviceFound(DeviceBase device) {
                Logs.debug("DevBizHelper", "onDeviceFound:dev=" + device.id);
                // Devices that forbid local access are neither reported to CoapProxy nor given a
                // local link in DeviceCenter.
                if (device.isLocalForbidden()) {
                    return;
                }
                CoapProxy.getInstance().onDeviceStateChanged(device);
                DeviceCenter.getInstance().updateDeviceLink(device.id, device.getLocalChannel());
            }

            @Override
            public void onDevicesFound(List<DeviceBase> devices) {
                Logs.debug("DevBizHelper", "found finish devs:" + devices);
                // The flag is cleared before the null check, so a null result still allows the
                // next search.
                isSearching = false;
                if (devices == null) {
                    return;
                }
                //check if I am a family member
                if (FamilyManager.loadFamilyInfo() != null) {
                    // Candidates are gathered in the order CBox, then MDB category, then IPC
                    // category, so an earlier group wins when several qualify; a device returned
                    // by more than one query may appear twice, but the first match returns.
                    List<DeviceBase> deviceList = new ArrayList<DeviceBase>();
                    deviceList.addAll(DeviceCenter.getInstance().getDevicesByClass(CBox.class));
                    deviceList.addAll(DeviceCenter.getInstance().getDevicesByCategory(CategoryType.MDB));
                    deviceList.addAll(DeviceCenter.getInstance().getDevicesByCategory(CategoryType.IPC));
                    if (deviceList.isEmpty()) {
                        return;
                    }
                    //locate the first remote connected device that was found
                    for (DeviceBase localDev : deviceList) {
                        if (!localDev.isRemoteConnected()) {
                            continue;
                        }
                        // The outer loop follows candidate order and the inner loop checks that
                        // the device was in this run's results; e.g. candidates [A remote, B
                        // remote] with found [B] skips A and locates B.
                        for (DeviceBase dev : devices) {
                            if (localDev.id.equals(dev.id)) {
                                locateDevice(localDev.id);
                                return;
                            }
                        }
                    }
                }
            }

            private void locateDevice(final String deviceId) {
                // requestPosition always runs on the main thread, whatever thread delivers the
                // find callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LocationHelper.getInstance().requestPosition(AppContext.getInstance().getApplication(), deviceId);
                    }
                });
            }

            @Override
            public void onFindError(BaseRuntimeException e) {
                Logs.error("DevBizHelper", "found finish err!" + e);
                isSearching = false;
            }
        });
    }

    /**
     * Unbinding goes through a family permission grant named "unbind" plus the device id, under
     * the current family id; the callback receives true only for a success code.
     */
    public static void unbindDevice(final String userId, final DeviceBase device, final ResultCallback<Boolean> callback) {

        FamilyService familyService = new FamilyManagerImpl();
        int familyId = FamilyManager.getId();
        familyService.grantPermission("unbind" + device.id, device.id,familyId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                onUnbindResult(code, data);
            }

            public void onUnbindResult(int code, String message) {
                // Local state is dropped only on success; on failure the device stays, and the
                // callback still receives the code with false.
                if (ResponseCodes.isSuccessCode(code)) {
                    removeDevice(device);
                }
                // callback may be null, in which case the result is only applied locally.
                if (callback != null) {
                    callback.onResultCallback(code, ResponseCodes.isSuccessCode(code));
                }
            }
        });
    }

    /**
     * CBox devices go to UpgradeValidator.handleCboxRemoved, which notifies
     * CoapProxy.onDeviceRemoved; other devices instead get a remove-key task posted and their
     * secure key dropped before the database and sort entries are deleted.
     */
    public static void removeDevice(DeviceBase device) {
        if (device instanceof CBox) {
            //处理cbox
            UpgradeValidator.handleCboxRemoved(device);
        } else {
            DeviceCenter.getInstance().removeDevice(device.id);
            CoapProxy.getInstance().postRemoveKeyTask(device.id);
            CoapProxy.getInstance().dropSecureKey(device.id);
            DeviceDbManager.getInstance().delete(device.id);
            DeviceSortHelper.getInstance().removeOrderItem(device.id);
        }

    }


}
