/*
 * Retrofit endpoint that posts a LocationRequest as the body to update a home's location.
 */
package com.cydalin.business.location.api;

import com.cydalin.business.location.request.LocationRequest;
import com.cydalin.core.http.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.POST;

public interface LocationApi {

    @POST("/home/update_location/")
    Call<ApiResponse<Void>> updateLocation(@retrofit2.http.Body LocationRequest req);

}
