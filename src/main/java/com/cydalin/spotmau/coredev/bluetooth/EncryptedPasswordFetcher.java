/*
 * Asks the V4 device REST API over HTTPS for a lock module's encrypted pairing password, sending
 * the name prefix, the current user token, the SN and the product id, and hands the outcome to the
 * callback.
 */
package com.cydalin.spotmau.coredev.bluetooth;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.biz.pwd.GeneratePwdReq;
import com.cydalin.spotmau.coredev.biz.pwd.GeneratePwdRes;
import com.cydalin.spotmau.coredev.service.api.DeviceRestApi;
import com.cydalin.spotmau.user.utils.TokenUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取门锁蓝牙模块的加密配对码
 */
public class EncryptedPasswordFetcher {

    public static void fetchEncryptedPassword(final String namePrefix, final String sn,
                                              final String productId,
                                              final ResultCallback<String> callback) {
        GeneratePwdReq req = new GeneratePwdReq(namePrefix, TokenUtils.getUserToken(), sn, productId);
        final DeviceRestApi api = ApiServiceFactory.createServiceV4(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).build());
        Call<ApiResponse<GeneratePwdRes.PwdData>> call = api.generatePwd(req);
        call.enqueue(new Callback<ApiResponse<GeneratePwdRes.PwdData>>() {
            @Override
            public void onResponse(Call<ApiResponse<GeneratePwdRes.PwdData>> call, Response<ApiResponse<GeneratePwdRes.PwdData>> response) {
                // HTTP 200 passes the body's own status and its encry_password, or null when the
                // result is missing; a 200 without a body gives 200 with null, which
                // BluetoothManager treats as a failure because the text is empty.
                if (response.code() == 200) {
                    ApiResponse<GeneratePwdRes.PwdData> body = response.body();
                    if (callback != null) {
                        if (body != null) {
                            GeneratePwdRes.PwdData data = body.result;
                            callback.onResultCallback(body.status, data == null ? null : data.encry_password);
                        } else {
                            callback.onResultCallback(200, null);
                        }
                    }
                } else {
                    // Other HTTP codes, and network failures mapped by HttpHelper.toErrorCode,
                    // arrive with null data; a null callback drops every outcome.
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<GeneratePwdRes.PwdData>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }
        });
    }
}
