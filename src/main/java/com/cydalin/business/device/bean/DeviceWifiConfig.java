/*
 * JSON payload carrying a Wi-Fi SSID and password plus a session time that starts at 60 unless
 * overwritten.
 */
package com.cydalin.business.device.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class DeviceWifiConfig extends JsonPayload {
    public short sess_time=60;
    public String wifi_ssid;
    public String wifi_pwd;

    /**
     * Supplies a plain JsonResult as the response object for this payload.
     */
    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    /**
     * 0 为没有校验
     */
    @Override
    public int valid(){
        return 0;
    }
}
