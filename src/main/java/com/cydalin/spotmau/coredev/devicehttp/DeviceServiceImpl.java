/*
 * Implements DeviceApi by sending each call as one asynchronous Retrofit request through a fresh
 * DeviceRestApi proxy from ApiServiceFactory. The proxy is a V4 service for the POST endpoints
 * wrapped in ApiResponse, or a V5 service for the setting and cloud-store endpoints. Every outcome
 * goes to a ResultCallback as an integer code plus an optional value. That is 200 with data on
 * success, the HTTP code or the envelope's status on a bad reply, or HttpHelper.toErrorCode's
 * value when the request fails outright. Callbacks may be null, and every path checks for that.
 * getDeviceSn also stores the serial it fetches on the DeviceBase.
 */
package com.cydalin.spotmau.coredev.devicehttp;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.DevSnReqPayload;
import com.cydalin.spotmau.coredev.hal.attr.DevSnResPayload;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.DeviceIdInfo;
import com.cydalin.spotmau.coredev.info.DeviceParams;
import com.cydalin.spotmau.coredev.info.DeviceSession;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.coredev.service.api.DeviceApi;
import com.cydalin.spotmau.coredev.service.api.DeviceRestApi;
import com.cydalin.spotmau.coredev.service.bean.CloudStoreProfile;
import com.cydalin.spotmau.coredev.service.bean.RingCallSettings;
import com.cydalin.spotmau.coredev.service.bean.SetDeviceInfoRequest;
import com.cydalin.spotmau.coredev.service.bean.TalkVoiceSettings;
import com.cydalin.spotmau.coredev.service.bean.UpgradeLog;
import com.cydalin.spotmau.coredev.service.bean.UpgradeLogRequest;
import com.cydalin.spotmau.user.utils.TokenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class has no fields; each method asks ApiServiceFactory for its own DeviceRestApi proxy.
 */
public class DeviceServiceImpl implements DeviceApi {

    /**
     * Posts the device id to get_base_info and passes back the result only when three things hold:
     * HTTP is 200, a body exists and the body's status is 200.
     */
    @Override
    public void getBaseInfo(String deviceId, final ResultCallback<DeviceBaseInfo> callback){
        DeviceIdInfo deviceIdInfo = new DeviceIdInfo();
        deviceIdInfo.device_id = deviceId;

        // Only this method and setTalkVoice turn on debug() in their ApiConfig.
        DeviceRestApi service = ApiServiceFactory.createServiceV4(DeviceRestApi.class,
                new ApiConfig.Builder().debug().https(true).build());
        service.getBaseInfo(deviceIdInfo).enqueue(new Callback<ApiResponse<DeviceBaseInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<DeviceBaseInfo>> call, Response<ApiResponse<DeviceBaseInfo>> response) {
                ApiResponse<DeviceBaseInfo> res = response.body();
                // Example: HTTP 200 with body status 401 reports (401, null). HTTP 500 reports
                // 500, because Retrofit gives no parsed body for an unsuccessful response.
                if(response.code() != 200 || res == null || res.status != 200){
                    //错误
                    if(callback != null){
                        callback.onResultCallback(res == null?response.code():res.status, null);
                    }
                    return;
                }
                //成功
                if (callback != null) {
                    callback.onResultCallback(200, res.result);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<DeviceBaseInfo>> call, Throwable t) {
                // Network and conversion failures arrive here instead of onResponse, and
                // HttpHelper.toErrorCode maps the Throwable to the code the caller sees.
                int errCode = HttpHelper.toErrorCode(t);
                //失败
                if(callback != null){
                    callback.onResultCallback(errCode, null);
                }
            }
        });

    }

    /**
     * Writes one talk-voice setting as two flat keys into the V5 device setting document. The type
     * argument picks which key pair is written.
     */
    @Override
    public void setTalkVoice(String deviceId, String type, int volume, int enable, final ResultCallback<Void> callback) {

        DeviceRestApi service = ApiServiceFactory.createServiceV5(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).debug().build());
        Map<String, Integer> map = new HashMap<>();
        TalkVoiceSettings talkVoiceSettings = new TalkVoiceSettings();
        // Example: type "mic", volume 80 and enable 1 send {"talk_voice.mic": 80,
        // "talk_voice.mic_type": 1}.
        map.put("talk_voice."+type, volume);
        map.put("talk_voice."+type+"_type", enable);
        talkVoiceSettings.setTalk_voice(map);

        // The request body is the flat map itself, so only these two keys are posted.
        service.setTalkVoice(deviceId, map).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The Void reply has no status, so success depends on the HTTP code alone.
                if(response.code() == 200){
                    //成功
                    if(callback != null){
                        callback.onResultCallback(200, null);
                    }
                }else {
                    //错误
                    if(callback != null){
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                //失败
                if(callback != null){
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * Reads the setting document with params "talk_voice" through a V5 service without debug, and
     * hands back the talk_voice map from the reply. Success is judged by HTTP 200 alone.
     */
    @Override
    public void getTalkVoice(String deviceId, final ResultCallback<Map<String,Integer>> callback){
        DeviceRestApi iApiService = ApiServiceFactory.createServiceV5(DeviceRestApi.class, new ApiConfig.Builder().https(true).build());
        iApiService.getTalkVoice(deviceId, "talk_voice").enqueue(new Callback<TalkVoiceSettings>() {
            @Override
            public void onResponse(Call<TalkVoiceSettings> call, Response<TalkVoiceSettings> response) {
                if(response.code() == 200){
                    //成功
                    TalkVoiceSettings settings = response.body();
                    if(callback != null){
                        callback.onResultCallback(200, settings.getTalk_voice());
                    }
                }else {
                    //错误
                    if(callback != null){
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<TalkVoiceSettings> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                //失败
                if(callback != null){
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * Links a serial number to a device under the user token that TokenUtils returns when the call
     * is made.
     */
    @Override
    public void bindDeviceSn(String deviceId, String devSn, final ResultCallback<Boolean> callback) {
        DeviceParams req = new DeviceParams();
        req.user_token = TokenUtils.getUserToken();
        req.device_id = deviceId;
        req.dev_sn = devSn;

        DeviceRestApi service = ApiServiceFactory.createServiceV4(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).build());
        service.bindDeviceSn(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // Every response reaches the callback, not just failures. The code is the body
                // status, or the HTTP code when there is no body. The flag is true only when that
                // status is 200. Example: HTTP 200 with status 403 gives (403, false).
                if (callback != null) {
                    ApiResponse<Void> res = response.body();
                    callback.onResultCallback(res == null ? response.code() : res.status, res == null ? false : res.status == 200);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                //失败
                if(callback != null){
                    callback.onResultCallback(errCode, false);
                }
            }
        });

    }

    /**
     * params is sent as a query string to pick which settings the server returns. The body is
     * handed over as is, so a 200 reply with an empty body gives (200, null).
     */
    @Override
    public void getDeviceSettings(String deviceId, String params, final ResultCallback<RingCallSettings> callback) {
        DeviceRestApi iApiService = ApiServiceFactory.createServiceV5(DeviceRestApi.class, new ApiConfig.Builder().https(true).build());
        iApiService.getDeviceSettings(deviceId, params).enqueue(new Callback<RingCallSettings>() {
            @Override
            public void onResponse(Call<RingCallSettings> call, Response<RingCallSettings> response) {
                if(response.code() == 200){
                    //成功
                    RingCallSettings settings = response.body();
                    if(callback != null){
                        callback.onResultCallback(200, settings);
                    }
                }else {
                    //错误
                    if(callback != null){
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<RingCallSettings> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                //失败
                if(callback != null){
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * Posts the whole RingCallSettings object to the same V5 path that setTalkVoice writes to.
     * Only HTTP 200 counts as success.
     */
    @Override
    public void setDeviceSettings(String deviceId, RingCallSettings settings, final ResultCallback<Void> callback) {
        DeviceRestApi service = ApiServiceFactory.createServiceV5(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).build());
        service.setDeviceSettings(deviceId, settings).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.code() == 200){
                    //成功
                    if(callback != null){
                        callback.onResultCallback(200, null);
                    }
                }else {
                    //错误
                    if(callback != null){
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                //失败
                if(callback != null){
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * The endpoint returns a bare JSON array with no ApiResponse envelope, so on HTTP 200 the list
     * goes to the caller unchanged.
     */
    @Override
    public void getCloudStoreProfiles(String deviceId, final ResultCallback<ArrayList<CloudStoreProfile>> callback) {
        DeviceRestApi service = ApiServiceFactory.createServiceV5(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).build());
        service.getCloudStoreProfile(deviceId).enqueue(new Callback<ArrayList<CloudStoreProfile>>() {
            @Override
            public void onResponse(Call<ArrayList<CloudStoreProfile>> call, Response<ArrayList<CloudStoreProfile>> response) {
                if (response.code() == 200) {
                    //成功
                    ArrayList<CloudStoreProfile> profile = response.body();
                    if (callback != null) {
                        callback.onResultCallback(200, profile);
                    }
                } else {
                    //错误
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CloudStoreProfile>> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                //失败
                if(callback != null){
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    @Override
    public void bindDevice(String deviceId, int forceBind, final ResultCallback<ApiResponse<ResultInfo>> callback) {
        // forceBind travels inside DeviceSession together with the current user token and the
        // device id.
        DeviceSession req = new DeviceSession(TokenUtils.getUserToken(), deviceId, forceBind);
        DeviceRestApi service = ApiServiceFactory.createServiceV4(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).build());
        service.bindDevice(req).enqueue(new Callback<ApiResponse<ResultInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<ResultInfo>> call, Response<ApiResponse<ResultInfo>> response) {
                ApiResponse<ResultInfo> resultInfoApiResponse = response.body();
                // The caller gets the whole envelope, so it can read the status and ResultInfo
                // itself. The code is the body status when a body exists, or else the HTTP code.
                // The envelope is passed on even when its status is not 200.
                int statusCode = (resultInfoApiResponse == null)? response.code() : resultInfoApiResponse.status;
                if (callback != null) {
                    callback.onResultCallback(statusCode, resultInfoApiResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ResultInfo>> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errCode, null);
                }

            }
        });
    }

    @Override
    public void getDeviceSn(DeviceBase base, final ResultCallback<String> callback) {
        // A cached serial is reused only if it is non-empty, not exactly 20 characters long and
        // not "SN_ERR"; any other value starts a request. Example: devSn "AB12" returns (200,
        // "AB12") at once, while a 20-character value is fetched again.
        if (!TextUtils.isEmpty(base.devSn) && base.devSn.length() != 20 && !"SN_ERR".equals(base.devSn)) {
            if (callback != null) {
                callback.onResultCallback(200, base.devSn);
            }
            return ;
        }

        Logs.debug("DeviceHttpService","start req device sn:"+base.id);

        DevSnReqPayload req = new DevSnReqPayload();
        req.device_id = base.id;
        DeviceRestApi service = ApiServiceFactory.createServiceV4(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).build());
        service.getDeviceInfo(req).enqueue(new Callback<ApiResponse<DevSnResPayload.DevSnInfo>>() {

            @Override
            public void onResponse(Call<ApiResponse<DevSnResPayload.DevSnInfo>> call, Response<ApiResponse<DevSnResPayload.DevSnInfo>> response) {
                // Success here needs HTTP 200, a body, and a body status of 200.
                if (response.code() == 200 && response.body() != null && response.body().status == 200) {
                    DevSnResPayload.DevSnInfo info = response.body().result;
                    // "SN_ERR" is stored on base as a dash placeholder, but the callback still
                    // gets the raw server value. The placeholder is non-empty, not 20 characters
                    // and not "SN_ERR", so later calls return it from the cache without a request.
                    if ("SN_ERR".equals(info.dev_sn)) {
                        base.devSn = "— —";
                    } else {
                        base.devSn = info.dev_sn;
                    }
                    Logs.debug("DeviceHttpService","req device sn result:"+info.dev_sn);
                    if (callback != null) {
                        callback.onResultCallback(200, info.dev_sn);
                    }
                } else {
                    if (callback != null) {
                        // Reports the HTTP code when it is not 200 or the body is missing, and
                        // otherwise the body's status. Example: HTTP 200 with status 404 reports
                        // 404.
                        callback.onResultCallback(response.code() != 200 || response.body() == null ? response.code() : response.body().status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<DevSnResPayload.DevSnInfo>> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                //失败
                if(callback != null){
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    @Override
    public void getUpgradeLog(Object appTag, UpgradeLogRequest re, final ResultCallback<UpgradeLog> callback) {
        // A null request is rejected with code 1001 before any network call.
        if (re == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        DeviceRestApi service = ApiServiceFactory.createServiceV4(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).build());
        service.getUpgradeLog(re).enqueue(new Callback<ApiResponse<UpgradeLog>>() {
            @Override
            public void onResponse(Call<ApiResponse<UpgradeLog>> call, Response<ApiResponse<UpgradeLog>> response) {
                // The envelope's status is not checked here. Any HTTP 200 with a body reports 200
                // with its result, which may itself be null.
                if (response.code() == 200 && response.body() != null) {
                    UpgradeLog result = response.body().result;
                    if (callback != null) {
                        callback.onResultCallback(200, result);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UpgradeLog>> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    @Override
    public void modifyDeviceName(Object appTag, DeviceBase sn, String s, final ResultCallback<String> callback) {
        // The name passes through StringUtils.filterName first. A null filtered name or a null
        // device ends the call with 1001 and sends no request.
        final String name = StringUtils.filterName(s);
        if (name == null || sn == null) {
            if (callback != null)callback.onResultCallback(1001, null);
            return ;
        }
        Logs.debug("DeviceHttpService","modify name--#"+sn.id+"-"+s);

        SetDeviceInfoRequest req = new SetDeviceInfoRequest();
        req.setDevice_id(sn.id);
        // Only the filtered name is sent, and the callback never gets it back: success reports
        // (200, null).
        req.setName(name);

        DeviceRestApi service = ApiServiceFactory.createServiceV4(DeviceRestApi.class,
                new ApiConfig.Builder().https(true).build());
        service.setDeviceInfo(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                ApiResponse<Void> res = response.body();
                // Uses the same three-part success rule as getBaseInfo. Example: HTTP 200 carrying
                // status 500 reports (500, null).
                if (response.code() != 200 || res == null || res.status != 200) {
                    //错误
                    if (callback != null) {
                        callback.onResultCallback(res == null ? response.code() : res.status, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResultCallback(200, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int errCode = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errCode, null);
                }
            }
        });

    }
}
