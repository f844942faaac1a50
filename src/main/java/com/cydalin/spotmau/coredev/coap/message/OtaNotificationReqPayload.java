/*
 * BasePayload subtype adding one int, uv; its overrides keep the parent's behavior of a plain
 * JsonResult response and valid() returning 0.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class OtaNotificationReqPayload extends BasePayload {
    public int uv;

    @Override
    public JsonResult newResPayload() {
        return super.newResPayload();
    }

    @Override
    public String toString() {
        return "COtaNotificationReqPayload [uv=" + uv + "]";
    }

    @Override
    public int valid() {
        return 0;
    }

}
