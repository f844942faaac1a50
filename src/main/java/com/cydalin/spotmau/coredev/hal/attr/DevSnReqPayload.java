/*
 * Query asking for a device's serial number: params names the single field dev_sn, and the reply
 * object is a DevSnResPayload.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonQueryPayload;
import com.cydalin.common.json.JsonResult;

public class DevSnReqPayload extends JsonQueryPayload {
    public static final String TAG = "";
    public String device_id;
    public String[] params = new String[]{"dev_sn"};

    @Override
    public JsonResult newResPayload() {
        return new DevSnResPayload();
    }

}
