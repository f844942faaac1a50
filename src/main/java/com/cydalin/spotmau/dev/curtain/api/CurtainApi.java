/*
 * Retrofit declarations for two POST endpoints that write and read a device's protected info, each
 * wrapping its reply in ApiResponse; Curtain uses them to set and read curtain_type.
 */
package com.cydalin.spotmau.dev.curtain.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.dev.curtain.payload.CurtainInfoRes.CurtainInfo;
import com.cydalin.spotmau.dev.curtain.payload.GetProtectedInfoReq;
import com.cydalin.spotmau.dev.curtain.payload.SetProtectedInfoReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CurtainApi {

    @POST("/device/set_protected_info_by_user/")
    Call<ApiResponse<Void>> setProtectedInfo(@Body SetProtectedInfoReq req);

    @POST("/device/get_protected_info_by_user/")
    Call<ApiResponse<CurtainInfo>> getProtectedInfo(@Body GetProtectedInfoReq req);
}
