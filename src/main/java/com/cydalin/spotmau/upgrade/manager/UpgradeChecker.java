/*
 * Checks the app's own version with the server. checkVersion fills an AppUpgradeRequest from the
 * running app's version name, the configured app name and id, mode 1 and the test flag.
 * checkUpgrade then sends it asynchronously and reduces the reply to three codes for
 * CheckCallback: 1101 with the version info, 1106 with none, and 1105 for any other status or a
 * failed call.
 */
package com.cydalin.spotmau.upgrade.manager;

import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.upgrade.api.OtaApi;
import com.cydalin.spotmau.upgrade.bean.AppUpgradeRequest;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeChecker {

    /**
     * 检查App版本回调接口
     */
    public interface CheckCallback {
        /**
         * 检查app版本结果
         * @param result 1101 有新版本，1106 无新版本，1105 检查失败
         * @param versionInfo 新版本信息
         */
        void onCheckResult(int result, VersionInfo versionInfo);
    }

    public static  void checkVersion(CheckCallback callback){
        String currentVersion=AppInfoUtil.getVersionName(AppContext.getInstance().getApplication());
        AppUpgradeRequest request=new AppUpgradeRequest();
        request.current_version = currentVersion;
        request.label = AppContext.getInstance().getAppConfig().getAppName();
        // Always sends mode 1, whatever triggered the check.
        request.mode = 1;
        request.app_id = AppContext.getInstance().getAppConfig().getAppId();
        // is_test stays 0 unless test mode is on.
        if(AppSettings.getInstance().isTestMode()) {
            request.is_test = 1;
        }
        checkUpgrade(callback,request);

    }

    /**
     * 检查app升级
     *
     */
    private static void checkUpgrade(final CheckCallback callback, AppUpgradeRequest request) {
        // enqueue sends the call asynchronously, so checkVersion returns at once and the outcome
        // arrives later through the callback; a new service is built on every check.
        ApiServiceFactory.createServiceV4(OtaApi.class,
                new ApiConfig.Builder().ocsApi().https(true).build())
                .checkUpgrade(request)
                .enqueue(new Callback<ApiResponse<VersionInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<VersionInfo>> call, Response<ApiResponse<VersionInfo>> response) {
                        ApiResponse<VersionInfo> tApiResponse = response.body();
                        // Both the HTTP code and the body status are checked: HTTP 200 with body
                        // status 200 means a new version and body status 201 means none, while
                        // anything else, including a missing body, becomes 1105.
                        if (response.code() == 200 && tApiResponse != null) {
                            if (tApiResponse.status == 200) {
                                if (callback != null) {
                                    callback.onCheckResult(1101, tApiResponse.result);
                                }
                            } else if ("201".equalsIgnoreCase(String.valueOf(tApiResponse.status))) {
                                if (callback != null) {
                                    callback.onCheckResult(1106, null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onCheckResult(1105, null);
                                }
                            }
                        } else {//网络失败
                            if (callback != null) {
                                callback.onCheckResult(1105, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<VersionInfo>> call, Throwable t) {

                        // Transport failures such as timeouts also map to 1105, so callers cannot
                        // tell them apart from a non-200 server status.
                        if (callback != null) {
                            callback.onCheckResult(1105, null);
                        }

                    }
                });
    }

}
