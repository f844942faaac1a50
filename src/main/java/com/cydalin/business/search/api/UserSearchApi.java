package com.cydalin.business.search.api;

import com.cydalin.business.search.bean.UserSearchResult;
import com.cydalin.core.http.model.ApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * User search, the counterpart of the home search (/search/home/): the body holds keyword and,
 * when given, page and limit.
 */
public interface UserSearchApi {
    @POST("/search/user/")
    Call<ApiResponse<UserSearchResult>> searchUser(@Body Map<String, Object> params);
}
