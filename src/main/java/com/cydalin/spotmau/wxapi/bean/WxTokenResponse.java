/*
 * The field names match the reply's JSON keys and there are no setters, so a JSON library must
 * fill the fields by name. expires_in stays 0 when its key is absent.
 */
package com.cydalin.spotmau.wxapi.bean;

/**
 * WeChat's answer to the OAuth code exchange (sns/oauth2/access_token).
 */
public class WxTokenResponse {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getScope() {
        return scope;
    }

    public String getUnionid() {
        return unionid;
    }
}
