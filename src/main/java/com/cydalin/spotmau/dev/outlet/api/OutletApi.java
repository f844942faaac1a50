/*
 * Declares the Retrofit endpoints the outlet device uses over HTTP. getInfo posts a GetInfoRequest
 * and yields OutletInfo inside an ApiResponse, while setInfo posts a SetInfoRequest and returns no
 * result body.
 */
package com.cydalin.spotmau.dev.outlet.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.dev.outlet.bean.GetInfoRequest;
import com.cydalin.spotmau.dev.outlet.bean.OutletInfo;
import com.cydalin.spotmau.dev.outlet.bean.SetInfoRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OutletApi {
    @POST("/device/get_info/")
    Call<ApiResponse<OutletInfo>> getInfo(@Body GetInfoRequest req);

    @POST("/device/set_info/")
    Call<ApiResponse<Void>> setInfo(@Body SetInfoRequest req);
}
