package com.cydalin.business.search.manager;

import com.cydalin.business.search.api.UserSearchApi;
import com.cydalin.business.search.bean.UserSearchResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches registered users by phone, e-mail or name, page by page. The callback gets 200 and the
 * page on success, the body's status (1007 without a body) or the transport error code otherwise.
 */
public class UserSearchManager {

    private static class SingletonHolder {
        private static final UserSearchManager INSTANCE = new UserSearchManager();
    }

    public static UserSearchManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UserSearchManager() {
    }

    /**
     * @param action  the caller's name for the request, logged only
     * @param keyword what to look for
     * @param page    page number from 1; a negative value leaves it to the server
     * @param limit   page size; a negative value leaves it to the server
     */
    public void search(String action, String keyword, int page, int limit,
            final ResultCallback<UserSearchResult> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        if (page >= 0) {
            params.put("page", page);
        }
        if (limit >= 0) {
            params.put("limit", limit);
        }
        Logs.debug("UserSearchManager", action + ": " + params);
        ApiServiceFactory.createService(UserSearchApi.class, new ApiConfig.Builder().https(true).build())
                .searchUser(params).enqueue(new Callback<ApiResponse<UserSearchResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserSearchResult>> call,
                    Response<ApiResponse<UserSearchResult>> response) {
                if (callback == null) {
                    return;
                }
                ApiResponse<UserSearchResult> body = response.body();
                if (body != null && body.status == 200) {
                    callback.onResultCallback(200, body.result);
                } else {
                    callback.onResultCallback(body != null ? body.status : 1007, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UserSearchResult>> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                }
            }
        });
    }
}
