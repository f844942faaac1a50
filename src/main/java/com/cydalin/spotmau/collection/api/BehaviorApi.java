package com.cydalin.spotmau.collection.api;

import com.cydalin.core.http.model.ApiResponse;

import okhttp3.aa;

import retrofit2.b.o;
import retrofit2.b_2;

public interface BehaviorApi {

    /**
     * The path is relative and keeps its trailing slash; the response carries no payload (Void).
     */
    @o(a = "/applog/upload_behavior/")
    b_2<ApiResponse<Void>> uploadBehavior(@retrofit2.b.a aa body);
}
