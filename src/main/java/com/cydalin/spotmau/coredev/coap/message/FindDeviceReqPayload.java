/*
 * Request body carrying a product id for device discovery; its reply type is FindDeviceResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class FindDeviceReqPayload extends JsonPayload {
    /** 产品ID */
    public int pdt_id;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new FindDeviceResPayload();
    }

    @Override
    public String toString() {
        // The captcha label always prints empty because the class has no captcha field.
        return "CFindDeviceReq [pdt_id=" + pdt_id + ", captcha=]";
    }
}
