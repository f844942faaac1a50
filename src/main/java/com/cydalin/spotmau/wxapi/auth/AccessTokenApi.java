/*
 * Retrofit interface for the WeChat OAuth endpoint that trades an app id, secret and login code
 * for an access token.
 */
package com.cydalin.spotmau.wxapi.auth;

import com.cydalin.spotmau.wxapi.bean.WxTokenResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AccessTokenApi {

    @GET("/sns/oauth2/access_token")
    Call<WxTokenResponse> fetchAccessToken(@Query("appid") String appId, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grantType);
}
