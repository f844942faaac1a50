/*
 * Request payload carrying one long time value, answered by a plain JsonResult, with valid()
 * always returning 0.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class TimeReqPayload extends JsonPayload {
    public long time;

    public TimeReqPayload(long time) {
        this.time = time;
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
