/*
 * Receives bind progress: elapsed time, each raw bind response, a bound device (with existed set
 * for an earlier binding), and errors.
 */
package com.cydalin.business.device.listener;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.ResultInfo;

/**
 * 设备绑定相关回调
 */

public interface DeviceBindCallback {
    void onElapsed(long elapsed);

    void onResponse(ApiResponse<ResultInfo> result);

    void onDeviceBound(DeviceBase device, boolean existed, ApiResponse<ResultInfo> result);

    void onError(Exception e);

}
