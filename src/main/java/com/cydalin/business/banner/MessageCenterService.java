/*
 * Fetches banner lists for a channel from an advert API through an asynchronous Retrofit call and
 * reports the outcome through a ResultCallback. The singleton holds no state. Each load builds a
 * fresh HTTPS config and service, enqueues one request, and reports once by the status rules in
 * the response handler.
 */
package com.cydalin.business.banner;

import com.cydalin.business.advert.api.AdvertApi;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.main.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageCenterService {

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once and thread-safely.
     */
    private static final class SingletonHolder {
        private static final MessageCenterService INSTANCE = new MessageCenterService();
    }

    public static MessageCenterService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MessageCenterService() {

    }

    public void loadMessageCenter(final ResultCallback<List<Banner>> callback) {
        loadMessages("msgcenter", 750, 180, callback);
    }

    public void loadCloudMall(final ResultCallback<List<Banner>> callback) {
        loadMessages("cloud_mall", 750, 180, callback);
    }

    /**
     * The callback may be null; every branch checks it. No Call is returned, so callers cannot
     * cancel the request.
     */
    public void loadMessages(String channel, int width, int height, final ResultCallback<List<Banner>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", channel);
        params.put("width", width);
        params.put("height", height);
        // develop_ident carries the app config's build version alongside the channel and image
        // size.
        params.put("develop_ident", AppContext.getInstance().getAppConfig().getBuildVersion());

        ApiConfig config = new ApiConfig.Builder().https(true).ocsApi().build();
        AdvertApi api = ApiServiceFactory.createServiceV4(AdvertApi.class, config);

        Call<ApiResponse<List<Banner>>> call = api.requestRecommendAd(params);
        call.enqueue(new Callback<ApiResponse<List<Banner>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Banner>>> call, Response<ApiResponse<List<Banner>>>
                    response) {
                ApiResponse<List<Banner>> resp = response.body();
                // A null body, as Retrofit gives for non-2xx replies, reports -1 with null data.
                if (resp != null) {
                    // Only status 200 passes resp.result along, and that result may itself be
                    // null; any other status reports -1.
                    if (200 == resp.status) {
                        if (callback != null) callback.onResultCallback(200, resp.result);
                    } else {
                        if (callback != null) callback.onResultCallback(-1, null);
                    }
                } else {
                    if (callback != null) callback.onResultCallback(-1, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Banner>>> call, Throwable t) {
                // Transport failures are mapped to a code by HttpHelper.toErrorCode, and the data
                // is null.
                int ret = HttpHelper.toErrorCode(t);
                if (callback != null) callback.onResultCallback(ret, null);
            }
        });

    }
}
