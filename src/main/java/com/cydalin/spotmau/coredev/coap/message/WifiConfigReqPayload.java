/*
 * Request body carrying a WiFi ssid, a password and an optional em value; it extends BasePayload
 * and takes its reply type from BasePayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class WifiConfigReqPayload extends BasePayload {

    /**
     * WIFI账号，不能为空。
     */
    public String ssid;

    /**
     * WIFI密码。如果账号不需要密码，则为空。
     */
    public String pwd;

    /**
     * 加密方式。0：无需密码；1：WEP；2：WPA/WPA2；可不填
     */
    public Integer em;

    @Override
    public JsonResult newResPayload() {
        return super.newResPayload();
    }
}
