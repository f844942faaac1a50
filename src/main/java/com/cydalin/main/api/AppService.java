/*
 * Declares the Retrofit endpoints for app configuration and device registration. Each method posts
 * its request object as the JSON body and returns an unexecuted Call, so the caller chooses
 * between synchronous execute and asynchronous enqueue. Results arrive wrapped in ApiResponse:
 * device update carries no payload, and device creation yields an AppId.
 */
package com.cydalin.main.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.main.bean.ConfigListRequest;
import com.cydalin.main.bean.CreateDeviceRequest;
import com.cydalin.main.bean.AppId;
import com.cydalin.spotmau.main.config.CloudConfigEntry;
import com.cydalin.spotmau.user.bean.AppInfoReq;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppService {

    /**
     * 获取配置列表
     *
     * @param req 请求bean
     * @return 配置列表信息
     */
    @POST("/v1/app/config/list/")
    Call<ApiResponse<List<CloudConfigEntry>>> getConfigList(@Body ConfigListRequest req);

    /**
     * 更新设备信息
     * @param req 请求bean
     * @return 更新结果
     */
    @POST("/v1/app/device/update/")
    Call<ApiResponse<Void>> updateDevice(@Body AppInfoReq req);

    /**
     * 上传设备信息
     * @param request 请求bean
     * @return 创建结果
     */
    @POST("/v1/app/device/create/")
    Call<ApiResponse<AppId>> createDevice(@Body CreateDeviceRequest request);
}
