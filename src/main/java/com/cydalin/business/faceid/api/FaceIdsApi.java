package com.cydalin.business.faceid.api;

import com.cydalin.business.faceid.request.RecogIdsQuery;
import com.cydalin.core.http.model.ApiResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The ids of the faces recorded for the signed-in user (FaceIdsFetcher).
 */
public interface FaceIdsApi {
    @POST("/V4/facerecog/get_face_ids/")
    Call<ApiResponse<List<Integer>>> getFaceIds(@Body RecogIdsQuery query);
}
