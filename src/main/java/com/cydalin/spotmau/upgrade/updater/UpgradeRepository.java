/*
 * Lazily created singleton that sends device firmware checks and batch version lookups through
 * DeviceUpgradeApi. Both methods enqueue the call asynchronously and report one code and an
 * optional payload to a ResultCallback. When HTTP 200 returns a body, that is the body's own
 * status with its result; any other response gives the HTTP code with null; and a call that fails
 * outright gives an error code from HttpHelper with null.
 */
package com.cydalin.spotmau.upgrade.updater;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.upgrade.api.DeviceUpgradeApi;
import com.cydalin.spotmau.upgrade.bean.DevNewVersionRequest;
import com.cydalin.spotmau.upgrade.bean.DevNewVersionResult;
import com.cydalin.spotmau.upgrade.bean.DevVersionItem;
import com.cydalin.spotmau.upgrade.bean.DevVersionsRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 升级功能数据仓库
 */
public class UpgradeRepository {

    private static UpgradeRepository instance;

    private UpgradeRepository() {

    }

    /**
     * Created on the first call and reused by every later one.
     */
    public static UpgradeRepository getInstance() {
        if (instance == null) {
            instance = new UpgradeRepository();
        }
        return instance;
    }


    /**
     * 检查固件更新
     * @param request 请求参数
     * @param resultCallback 回调
     */
    public void checkUpgrade(String id, DevNewVersionRequest request, final ResultCallback<DevNewVersionResult> resultCallback) {
        ApiServiceFactory.createServiceV4(DeviceUpgradeApi.class,
                new ApiConfig.Builder().ocsApi().https(true).build())
                .checkDeviceUpgrade(request)
                .enqueue(new Callback<ApiResponse<DevNewVersionResult>>() {

                    @Override
                    public void onResponse(Call<ApiResponse<DevNewVersionResult>> call, Response<ApiResponse<DevNewVersionResult>> response) {
                        ApiResponse<DevNewVersionResult> tApiResponse = response.body();

                        // Unlike UpgradeChecker, no status mapping happens here; the caller reads
                        // the body status, such as 200 or 201, together with a result that may be
                        // null.
                        if (response.code() == 200 && tApiResponse != null) {
                            DevNewVersionResult result = tApiResponse.result;
                            if (resultCallback != null) {
                                resultCallback.onResultCallback(tApiResponse.status, result);
                            }
                        } else { // 网络失败
                            if (resultCallback != null) {
                                // Non-200 responses pass their HTTP code, e.g. 500, with a null
                                // result; an HTTP 200 with no body also lands here and reports 200
                                // with null.
                                resultCallback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<DevNewVersionResult>> call, Throwable t) {
                        // Failures with no response at all are turned into a numeric code by
                        // HttpHelper and passed with a null result.
                        int errorCode = HttpHelper.toErrorCode(t);
                        if (resultCallback != null) {
                            resultCallback.onResultCallback(errorCode, null);
                        }
                    }
                });
    }

    /**
     * 批量查询设备版本
     * @param request 请求参数
     * @param resultCallback 回调
     */
    public void queryDevVersions(String id,  DevVersionsRequest request, final ResultCallback<List<DevVersionItem>> resultCallback) {
        ApiServiceFactory.createServiceV4(DeviceUpgradeApi.class,
                new ApiConfig.Builder().ocsApi().https(true).build())
                .checkDependencies(request)
                .enqueue(new Callback<ApiResponse<List<DevVersionItem>>>() {

                    @Override
                    public void onResponse(Call<ApiResponse<List<DevVersionItem>>> call, Response<ApiResponse<List<DevVersionItem>>> response) {
                        ApiResponse<List<DevVersionItem>> tApiResponse = response.body();

                        if (response.code() == 200 && tApiResponse != null) {
                            List<DevVersionItem> result = tApiResponse.result;
                            if (resultCallback != null) {
                                // The list is passed on as received and may be empty or null
                                // whatever the status.
                                resultCallback.onResultCallback(tApiResponse.status, result);
                            }
                        } else { // 网络失败
                            if (resultCallback != null) {
                                resultCallback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<DevVersionItem>>> call, Throwable t) {
                        int errorCode = HttpHelper.toErrorCode(t);
                        if (resultCallback != null) {
                            resultCallback.onResultCallback(errorCode, null);
                        }
                    }
                });
    }


}
