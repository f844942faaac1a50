/*
 * Receives the WeChat SDK's callbacks for login and share requests and acts on each outcome.
 * onCreate and onNewIntent hand the launching intent to the IWXAPI, which calls back onReq or
 * onResp. A successful login carries a code, which requestAccessToken exchanges over HTTPS for an
 * access token and openid. Every login outcome, whether error, cancel, HTTP result or network
 * failure, is posted through the Handler to onLoginResult, which logs it and finishes the
 * activity. A share outcome shows a toast for some result codes and then finishes at once.
 */
package com.cydalin.spotmau.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.wxapi.auth.AccessTokenApi;
import com.cydalin.spotmau.wxapi.bean.WxTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first for
     * this instance.
     */
    private IWXAPI wxApi;
    /**
     * Built during construction, so it binds to the looper of the thread that creates the
     * activity. Posted login results, including those from the Retrofit callbacks, reach
     * onLoginResult and finish() on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "WXEntryActivity.onCreate...");

        // Uses the same app id from the app config that requestAccessToken later sends as the
        // appid query parameter.
        wxApi = WXAPIFactory.createWXAPI(this, AppContext.getInstance().getAppConfig().getWeChatAppId());

        Intent intent = getIntent();
        if (wxApi != null && intent != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls return this callback intent rather
        // than the one that first started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq req) {
        Logs.debug(TAG, "onReq..." + req.getType());
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     */
    @Override
    public void onResp(BaseResp resp) {
        Logs.debug(TAG, "onResp:" + resp.getType());
        // Only login and share responses are acted on; any other response type is only logged.
        switch (resp.getType()) {
            // 登录回调
            case ConstantsAPI.COMMAND_SENDAUTH: {
                // Denial, cancel and unlisted error codes all end in onLoginResult with a null
                // token and openid. Only ERR_OK goes on to the network step.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoginResult(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null);
                            }
                        });
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL: {
                        Logs.debug(TAG, "ErrCode.ERR_USER_CANCEL");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoginResult(BaseResp.ErrCode.ERR_USER_CANCEL, null, null);
                            }
                        });
                        break;
                    }
                    case BaseResp.ErrCode.ERR_OK:
                        Logs.debug(TAG, "ErrCode.ERR_OK");
                        // Only a SendAuth.Resp holds the authorization code, so a successful
                        // response of any other class starts no token request.
                        if (resp instanceof SendAuth.Resp) {
                            SendAuth.Resp r = (SendAuth.Resp) resp;
                            requestAccessToken(r.code);
                        }
                        break;
                    default: {
                        // Copied into a final local because the anonymous Runnable below can only
                        // capture final variables.
                        final int errCode = resp.errCode;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoginResult(errCode, null, null);
                            }
                        });
                        break;
                    }
                }
                break;
            }
            // 分享回调
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                // ERR_USER_CANCEL, and any code not listed here, shows no toast. Every share
                // outcome still reaches finish() below.
                switch (resp.errCode) {
                    // 分享成功
                    case BaseResp.ErrCode.ERR_OK:
                        Logs.debug(TAG, "ErrCode.ERR_OK");
                        ToastUtils.showLong(this, R.string.share_weixin_moments_success);
                        break;
                    // 用户拒绝授权
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        Logs.debug(TAG, "ErrCode.ERR_AUTH_DENIED");
                        ToastUtils.showLong(this, R.string.share_weixin_moments_reject);
                        break;
                    // 用户取消
                    case BaseResp.ErrCode.ERR_USER_CANCEL: {
                        Logs.debug(TAG, "ErrCode.ERR_USER_CANCEL");
                        break;
                    }
                    // 发送失败
                    case BaseResp.ErrCode.ERR_SENT_FAILED: {
                        Logs.debug(TAG, "ErrCode.ERR_SENT_FAILED");
                        ToastUtils.showLong(this, R.string.share_weixin_moments_fail);
                        break;
                    }
                }
                finish();
                break;
            }
        }
    }

    /**
     * Ends the login flow. The token and openId arrive only for a successful exchange and are used
     * here only in the log line; nothing is stored or returned.
     */
    private void onLoginResult(int errorCode, String token, String openId) {
        // 不在日志中输出token
        Logs.debug(TAG, "weixinLogin:sendBroadcastcode: " + errorCode + "token:" + (token == null ? null : "***") + "openid:" + openId);
        finish();
    }

    /**
     * 根据code请求access token
     */
    private void requestAccessToken(String code) {
        // A fresh HTTPS config for the WeChat API host is built on every call rather than kept in
        // a field.
        ApiConfig config = new ApiConfig.Builder().baseUrl("api.weixin.qq.com").https(true).build();
        AccessTokenApi apiService = ApiServiceFactory.createService(AccessTokenApi.class, config);

        // Sends the app id, app secret and one-time code with the fixed OAuth 2.0 grant type
        // "authorization_code", which exchanges that code for a token.
        apiService.fetchAccessToken(
                AppContext.getInstance().getAppConfig().getWeChatAppId(),
                AppContext.getInstance().getAppConfig().getWxAppSecret(),
                code,
                "authorization_code")
                .enqueue(new Callback<WxTokenResponse>() {
                    @Override
                    public void onResponse(Call<WxTokenResponse> call, Response<WxTokenResponse> response) {
                        // Retrofit returns a null body for non-2xx responses and for empty bodies,
                        // and both cases take the -1 branch.
                        final WxTokenResponse tokenResponse = response.body();
                        if (tokenResponse != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoginResult(BaseResp.ErrCode.ERR_OK, tokenResponse.getAccess_token(), tokenResponse.getOpenid());
                                }
                            });
                        } else {
                            // 后台服务器报错
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // -1 is the single failure code this class uses for a missing
                                    // body and for a failed request alike.
                                    onLoginResult(-1, null, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<WxTokenResponse> call, Throwable throwable) {
                        // 请求失败
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoginResult(-1, null, null);
                            }
                        });
                    }
                });
    }
}
