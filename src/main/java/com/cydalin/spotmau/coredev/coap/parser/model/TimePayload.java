/*
 * Request carrying one long value t, set by the constructor; valid always returns 0 and replies
 * are plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class TimePayload extends JsonPayload {

    public long t; // 1512985163

    public TimePayload(long t) {
        this.t = t;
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
