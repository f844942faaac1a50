/*
 * Sends the device's push token to the server through PushTokenApi and reports whether the server
 * accepted it. The single shared instance holds no state, and each call builds its own service.
 */
package com.cydalin.business.h.client;

import com.cydalin.business.h.api.PushTokenApi;
import com.cydalin.business.h.request.DeviceTokenRequest;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushTokenRegistrar {

    public static PushTokenRegistrar getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily and only
        // once, under the JVM's class-initialization lock.
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static PushTokenRegistrar instance = new PushTokenRegistrar();
    }

    private PushTokenRegistrar() {
    }

    public void registerDeviceToken(DeviceTokenRequest request, final ResultCallback<Boolean> callback) {
        // Builds a new service on every call, with https switched on in its config.
        PushTokenApi api = ApiServiceFactory.createServiceV5(PushTokenApi.class, new ApiConfig.Builder().https(true).build());
        api.updateDeviceToken(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null) {
                    // Only an exact 200 counts as success. A 201 or 204 reports false, while the
                    // code passed on is still the real HTTP status.
                    callback.onResultCallback(response.code(), 200 == response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    // On a network or conversion failure, the code comes from HttpHelper and
                    // success is false.
                    callback.onResultCallback(HttpHelper.toErrorCode(t), false);
                }
            }
        });
    }
}
