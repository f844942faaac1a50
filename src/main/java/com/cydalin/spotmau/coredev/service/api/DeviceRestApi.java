/*
 * Retrofit declarations of the device HTTP endpoints. The POST methods under /device, /home and
 * /devbiz send a JSON body and wrap their data in ApiResponse, whose status DeviceServiceImpl
 * reads. The /v5 methods put ids in the path or query and return bare objects or nothing, so
 * callers judge them by HTTP code. Every path starts with a slash, so Retrofit resolves it from
 * the host root and drops any path in the base URL.
 */
package com.cydalin.spotmau.coredev.service.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.biz.pwd.GeneratePwdReq;
import com.cydalin.spotmau.coredev.biz.pwd.GeneratePwdRes;
import com.cydalin.spotmau.coredev.hal.attr.DevSnReqPayload;
import com.cydalin.spotmau.coredev.hal.attr.DevSnResPayload;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.DeviceIdInfo;
import com.cydalin.spotmau.coredev.info.DeviceParams;
import com.cydalin.spotmau.coredev.info.DeviceSession;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.coredev.service.bean.CloudStoreProfile;
import com.cydalin.spotmau.coredev.service.bean.RingCallSettings;
import com.cydalin.spotmau.coredev.service.bean.SetDeviceInfoRequest;
import com.cydalin.spotmau.coredev.service.bean.TalkVoiceSettings;
import com.cydalin.spotmau.coredev.service.bean.UpgradeLog;
import com.cydalin.spotmau.coredev.service.bean.UpgradeLogRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DeviceRestApi {

    // 请求生成的密码
    @POST("/devbiz/generate_pwd/")
    Call<ApiResponse<GeneratePwdRes.PwdData>> generatePwd(@Body GeneratePwdReq req);
    /**
     * 查询固件升级日志
     */
    @POST("/device/get_upgrade_log/")
    Call<ApiResponse<UpgradeLog>> getUpgradeLog(@Body UpgradeLogRequest req);

    // 获取设备信息
    @POST("/device/get_info/")
    Call<ApiResponse<DevSnResPayload.DevSnInfo>> getDeviceInfo(@Body DevSnReqPayload req);

    /**
     * Used to rename a device; the reply carries only a status.
     */
    @POST("/device/set_info/")
    Call<ApiResponse<Void>> setDeviceInfo(@Body SetDeviceInfoRequest req);

    // 绑定设备
    @POST("/home/bind_device/")
    Call<ApiResponse<ResultInfo>> bindDevice(@Body DeviceSession request);

    // 绑定设备SN码
    @POST("/home/bind_device_sn/")
    Call<ApiResponse<Void>> bindDeviceSn(@Body DeviceParams request);

    /**
     * Returns a bare JSON array; device_id goes as a query parameter.
     */
    @GET("/v5/cloud_store/profile/device")
    Call<ArrayList<CloudStoreProfile>> getCloudStoreProfile(@Query("device_id") String deviceId);
    /**
     * 查询设备配置信息
     */
    @GET("/v5/dev/setting/mdb/{device_id}")
    Call<RingCallSettings> getDeviceSettings(@Path("device_id") String deviceId, @Query("params") String params);
    /**
     * 更新设备配置信息
     */
    @POST("/v5/dev/setting/mdb/{device_id}")
    Call<Void> setDeviceSettings(@Path("device_id") String deviceId, @Body RingCallSettings settings);

    /**
     * Shares its path with setDeviceSettings but posts a flat map of integer values instead of
     * RingCallSettings.
     */
    @POST("/v5/dev/setting/mdb/{device_id}")
    Call<Void> setTalkVoice(@Path("device_id") String deviceId, @Body Map<String,Integer> settings);

    /**
     * Uses the same GET path as getDeviceSettings; the params query picks which settings come
     * back, and the reply is read as TalkVoiceSettings.
     */
    @GET("/v5/dev/setting/mdb/{device_id}")
    Call<TalkVoiceSettings> getTalkVoice(@Path("device_id") String deviceId, @Query("params") String params);

    /**
     * The body holds only the device id.
     */
    @POST("/device/get_base_info/")
    Call<ApiResponse<DeviceBaseInfo>> getBaseInfo(@Body DeviceIdInfo deviceIdInfo);

    // 查询产品信息 (产品库里没有的产品)
    @POST("/device/get_product_infos/")
    Call<ApiResponse<List<ProductInfo>>> getProductInfos(@Body Map<String, Object> req);
}
