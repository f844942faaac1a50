/*
 * Retrofit service with one POST call that sends an MdbPowerSavingReq as the JSON body and returns
 * an MdbExtendInf wrapped in ApiResponse.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.dev.ipc.bean.MdbExtendInfoRes;
import com.cydalin.spotmau.dev.ipc.bean.MdbPowerSavingReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProtectedInfoApi {


    @POST("/device/get_protected_info_by_user/")
    Call<ApiResponse<MdbExtendInfoRes.MdbExtendInf>> getProtectedInfo(@Body MdbPowerSavingReq req);
}
