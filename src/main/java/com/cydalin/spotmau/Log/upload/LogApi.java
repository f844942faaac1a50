/*
 * Retrofit endpoints for log delivery: reportFault sends a FaultReport as the request body, while
 * uploadAppLog sends a body the caller builds; both return an ApiResponse without payload.
 */
package com.cydalin.spotmau.Log.upload;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.Log.model.FaultReport;

public interface LogApi {

    @POST("/v1/app/fault/report/")
    Call<ApiResponse<Void>> reportFault(@Body FaultReport faultReport);

    @POST("/applog/upload/")
    Call<ApiResponse<Void>> uploadAppLog(@Body RequestBody requestBody);
}
