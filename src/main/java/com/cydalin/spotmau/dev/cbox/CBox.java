/*
 * Models the central box device: feature checks compare its firmware version string against
 * version constants, and batch status queries and batch subscriptions go out as CoAP commands.
 * batchQueryRealTimeStatus screens its input before batchQuery builds the command. That command's
 * callback stores every returned attribute in DeviceCenter before the caller's callback runs.
 * batchSubscribe sends its command and, while the firmware version is still empty, also requests
 * it. Rejected input ends with code 1001 on the callback and no command.
 */
package com.cydalin.spotmau.dev.cbox;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.api.DeviceBatchApi;
import com.cydalin.spotmau.coredev.coap.message.BatchSubscribeReq;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.payload.CBoxConstants;
import com.cydalin.spotmau.dev.cbox.payload.CBoxStatusPayload;
import com.cydalin.spotmau.exception.ResponseCodes;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CBox extends DeviceBase implements DeviceBatchApi, Serializable {

    private static final long serialVersionUID = 5112328249720953602L;
    private static final String TAG = "CBox";

    public CBox(String id, int productId) {
        super(id, productId, CategoryType.CentralBox);
    }

    /**
     * 是否支持后锁功能
     */
    public boolean isSupportBackLocking() {
        // Product 1002 passes on any firmware, 1001 only from CBOX_BACKLOCKING_VERSION up, and
        // other products never; since compareVer returns 0 for a null firmwareVerion, a 1001 box
        // with no known version also passes.
        switch (productId) {
            case 1002: {
                return true;
            }
            case 1001: {
                return compareVer(CBoxConstants.CBOX_BACKLOCKING_VERSION, firmwareVerion) <= 0;
            }

            default:
                return false;
        }

    }

    /**
     * 是否支持ignoreId选项
     */
    public boolean isSupportIgnoreLockId() {
        // True when the firmware is at or above CBOX_IGNOREUSER_VERSION; a null firmware version
        // compares as equal and therefore also passes.
        boolean pass = compareVer(firmwareVerion, CBoxConstants.CBOX_IGNOREUSER_VERSION) >= 0;
        return pass;
    }

    /**
     * 版本比较(s1,s2) 返回 正数：表示s1大于s2 0：表示相等 负数：表示小于
     *
     * @param s1 版本1
     * @param s2 版本2
     * @return s1和s2的比较结果
     */
    public int compareVer(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return 0;
        }
        String[] vals1 = s1.split("\\.");
        String[] vals2 = s2.split("\\.");
        int i = 0;
        int result = 0;
        // set index to first non-equal ordinal or length of shortest version
        // string
        while (i < vals1.length && i < vals2.length) {

            // Segments are compared as numbers, so "10" vs "9" is positive; a segment that is not
            // a number is compared as text.
            try {
                result = Long.compare(Long.parseLong(vals1[i]), Long.parseLong(vals2[i]));
            } catch (NumberFormatException e) {
                result = vals1[i].compareTo(vals2[i]);
            }
            if (result != 0) {
                break;
            }
            i++;
        }

        if (result == 0) {
            // When all shared segments are equal, the longer version wins, e.g. "2.02.01.0019" vs
            // "2.02.01" gives 4 - 3 = 1.
            result = vals1.length - vals2.length;
        }
        return result;
    }

    @Override
    public void batchQueryRealTimeStatus(AdapterType adapterType, List<String> devices, final ResultCallback<Map<String, String>> callback) {
        // Missing devices or a missing adapter type end the call with code 1001 and no command; a
        // LocalWifi query of 6 or more devices is rejected the same way, while other adapters
        // accept any list size.
        if (devices == null || devices.isEmpty() || adapterType == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        //局域网批量查询最多5个设备
        if (AdapterType.LocalWifi.equals(adapterType) && devices.size() > 5) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        batchQuery(adapterType, devices, callback);
    }

    private void batchQuery(AdapterType adapterType, List<String> devices, final ResultCallback<Map<String, String>> callback) {
        // The wrapping callback writes each returned key and value into DeviceCenter before
        // handing the same code and map to the caller, so the caller sees attributes already
        // stored. Failed or null results skip the store but still reach the caller.
        Command command = getCoapApi().queryDeviceMap(devices,
                new ResultCallback<Map<String, String>>() {

                    @Override
                    public void onResultCallback(int code, Map<String, String> t) {
                        onBatchResult(code, t);

                    }

                    protected void onBatchResult(int code, Map<String, String> result) {

                        if (ResponseCodes.isSuccessCode(code) && result != null) {
                            for (String key : result.keySet()) {
                                Logs.debug(TAG, "req batch query:" + key + ",res:" + result.get(key));
                                DeviceCenter.getInstance().setDeviceAttribute(key, result.get(key));
                            }
                        }
                        if (callback != null) {
                            callback.onResultCallback(code, result);
                        }
                    }
                });
        // setAdapterType is skipped when the CoAP API returns no command, but sendCommand is
        // called either way.
        if (command != null) {
            command.setAdapterType(adapterType);
        }
        sendCommand(command);
    }


    @Override
    public void batchSubscribe(AdapterType adapterType, BatchSubscribeReq request, ResultCallback<List<String>> callback) {
        if(request == null){
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        Command command = getCoapApi().batchSubscribe(request.dev_ids,
                request.sess_id,
                request.sess_time,
                request.app_ip,
                request.app_port,
                request.app_mode,
                callback);
        if (command != null) {
            command.setAdapterType(adapterType);
        }
        sendCommand(command);

        //获取固件版本
        if (TextUtils.isEmpty(firmwareVerion)) {
            // The firmware query is sent right after the subscribe command without waiting for its
            // result, and only while firmwareVerion is null or empty. Local data is saved only on
            // code 200 with a non-empty reply.
            reqFirmwareVer("firmware", new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String resultData) {
                    onFirmwareResult(code, resultData);
                }

                protected void onFirmwareResult(int code, String resultData) {
                    if(200 == code && !TextUtils.isEmpty(resultData)){
                        saveLocalData();
                    }
                }
            });
        }
    }

    @Override
    public JsonResult transformRealTimeStatus(String realTimeStatus) {

        return realTimeStatus != null ? new CBoxStatusPayload()
                .fromJson(realTimeStatus) : null;
    }

    @Override
    public boolean isCenterDevice() {

        return true;
    }

    @Override
    public boolean isStandalone() {

        return true;
    }

    public void diagnoseDev(ResultCallback<Boolean> cb) {
        sendCommand(getCoapApi().resetAll(cb));
    }
}
