/*
 * Minimal JSON payload: it returns itself as the request object and a plain JsonResult as
 * response, and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class BasePayload extends JsonPayload {


    public Object newReqPayloadObject() {
        return this;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }

}
