/*
 * Asynchronous contract for device cloud operations: binding devices and serials, renaming,
 * reading base info, serials and upgrade logs, and reading or writing settings, talk voice and
 * cloud storage profiles. Every method returns nothing and reports through a ResultCallback as an
 * integer code plus a value. In DeviceServiceImpl, 200 means success.
 */
package com.cydalin.spotmau.coredev.service.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.coredev.service.bean.CloudStoreProfile;
import com.cydalin.spotmau.coredev.service.bean.RingCallSettings;
import com.cydalin.spotmau.coredev.service.bean.UpgradeLog;
import com.cydalin.spotmau.coredev.service.bean.UpgradeLogRequest;

import java.util.ArrayList;
import java.util.Map;

/**
 * Device Service 用于设备绑定、查询
 *
 */
public interface DeviceApi {

    /**
     * In DeviceServiceImpl the name is filtered before sending, and a null filtered name or base
     * gives code 1001.
     */
    void modifyDeviceName(Object tag, DeviceBase base, String newName, ResultCallback<String> callback);

    void getUpgradeLog(Object tag, UpgradeLogRequest re, ResultCallback<UpgradeLog> callback);

    /**
     * May answer from base.devSn with no request, and may overwrite base.devSn with the fetched
     * value.
     */
    void getDeviceSn(DeviceBase base, ResultCallback<String> callback);

    // 绑定设备到当前用户
    void bindDevice(String bindCode, int forceBind, ResultCallback<ApiResponse<ResultInfo>> callback);

    void getCloudStoreProfiles(String deviceId, ResultCallback<ArrayList<CloudStoreProfile>> callback);

    /**
     *  获取 设备 设置属性
     */
    void getDeviceSettings(String deviceId, String param, ResultCallback<RingCallSettings> callback);

    /**
     *  设置 设备 设置属性
     */
    void setDeviceSettings(String deviceId, RingCallSettings settings, ResultCallback<Void> callback);

    /**
     * name picks the talk_voice key pair; volume and enable become its two values.
     */
    void setTalkVoice(String deviceId, String name, int volume, int enable, ResultCallback<Void> callback);

    /**
     * The Boolean is true only when the server status is 200.
     */
    void bindDeviceSn(String deviceId, String deviceSn, ResultCallback<Boolean> callback);

    void getTalkVoice(String deviceId, ResultCallback<Map<String,Integer>> callback);

    void getBaseInfo(String deviceId, ResultCallback<DeviceBaseInfo> callback);
}
