/*
 * Retrofit interface for the recommended-ad endpoint. Both overloads POST to the same path, one
 * with a free-form map body and one with GetRecommendAdReq, and both parse an ApiResponse wrapping
 * a Banner list.
 */
package com.cydalin.business.advert.api;

import com.cydalin.business.advert.bean.Banner;
import com.cydalin.business.advert.bean.GetRecommendAdReq;
import com.cydalin.core.http.model.ApiResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AdvertApi {

    @POST("/v1/advertisement/advertisement/get-recommend-ad/")
    Call<ApiResponse<List<Banner>>> requestRecommendAd(@Body Map<String, Object> params);

    @POST("/v1/advertisement/advertisement/get-recommend-ad/")
    Call<ApiResponse<List<Banner>>> requestRecommendAd(@Body GetRecommendAdReq params);
}
