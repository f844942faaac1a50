package com.cydalin.spotmau.Log.upload;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.Log.model.FaultReport;

/**
 * Reporting contract for fault reports and SDK error codes.
 */
public interface LogUploader {

    /**
     * The result is delivered through the callback, not returned.
     */
    void uploadReport(FaultReport report, ResultCallback<Boolean> callback);

    void notifyStatus(int status);

    /**
     * 记录SDK内部的错误码信息。
     * @param deviceId 当前发生请求时的设备id
     * @param code  错误码。
     * @param uri 发生请求时的url
     */
    void recordError(String deviceId, int code, String uri);
}
