/*
 * Retrofit endpoints for device firmware: one POST checks for a newer version of a device, and the
 * other POSTs a versions request for dependency checks and gets back a list of version items.
 */
package com.cydalin.spotmau.upgrade.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.upgrade.bean.DevNewVersionRequest;
import com.cydalin.spotmau.upgrade.bean.DevNewVersionResult;
import com.cydalin.spotmau.upgrade.bean.DevVersionItem;
import com.cydalin.spotmau.upgrade.bean.DevVersionsRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceUpgradeApi {

    @POST("/v1/ota/device/check-upgrade")
    Call<ApiResponse<DevNewVersionResult>> checkDeviceUpgrade(@Body DevNewVersionRequest request);

    @POST("/v1/ota/dependencies/check-device-upgrade")
    Call<ApiResponse<List<DevVersionItem>>> checkDependencies(@Body DevVersionsRequest request);
}
