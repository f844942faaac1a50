/*
 * Retrofit POST to /applog/upload_behavior/ that sends a raw RequestBody and expects an
 * ApiResponse with no data (Void).
 */
package com.cydalin.spotmau.collection.api;

import com.cydalin.core.http.model.ApiResponse;

import okhttp3.RequestBody;

import retrofit2.http.POST;
import retrofit2.Call;

public interface BehaviorApi {

    @POST("/applog/upload_behavior/")
    Call<ApiResponse<Void>> uploadBehavior(@retrofit2.http.Body RequestBody body);
}
