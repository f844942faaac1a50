/*
 * Retrofit endpoint that POSTs an AppUpgradeRequest and returns the app's VersionInfo inside an
 * ApiResponse wrapper.
 */
package com.cydalin.spotmau.upgrade.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.upgrade.bean.AppUpgradeRequest;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OtaApi {

    @POST("/v1/ota/common/check-upgrade/")
    Call<ApiResponse<VersionInfo>> checkUpgrade(@Body AppUpgradeRequest request);

}
