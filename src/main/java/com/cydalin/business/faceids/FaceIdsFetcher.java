/*
 * Asks the V4 face-id service for a list of face ids and reports the outcome once, asynchronously,
 * through a ResultCallback as a code plus the list or null.
 */
package com.cydalin.business.faceids;

import com.cydalin.business.faceid.api.FaceIdsApi;
import com.cydalin.business.faceid.request.RecogIdsQuery;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取 用户人脸ID 列表信息
 */

public class FaceIdsFetcher {


    /**
     * 获取人脸ID
     */
    public static void fetchFaceIds(final ResultCallback<List<Integer>> callback) {
        RecogIdsQuery query = new RecogIdsQuery();
        // Uses the builder's default settings, with no option changed.
        ApiConfig config = new ApiConfig.Builder().build();
        FaceIdsApi request = ApiServiceFactory.createServiceV4(FaceIdsApi.class, config);
        // enqueue returns at once, and later exactly one of onResponse or onFailure runs.
        request.getFaceIds(query).enqueue(new Callback<ApiResponse<List<Integer>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Integer>>> call, Response<ApiResponse<List<Integer>>> response) {
                ApiResponse<List<Integer>> resultPayload = response.body();
                // Success needs a parsed body whose own status is 200. Retrofit gives a null body
                // for non-2xx replies, so those fall into the error branch.
                if (resultPayload != null && 200 == resultPayload.status) {
                    // A null callback is accepted: the request still runs and its result is
                    // dropped.
                    if (callback != null) {
                        callback.onResultCallback(200, resultPayload.result);
                    }
                } else {
                    if (callback != null) {
                        // 1007 is reported when the response has no payload
                        int code = resultPayload != null ? resultPayload.status : 1007;
                        callback.onResultCallback(code, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Integer>>> call, Throwable t) {
                // The throwable is turned into a numeric code by HttpHelper, and the list is
                // always null on this path.
                int code = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

}
