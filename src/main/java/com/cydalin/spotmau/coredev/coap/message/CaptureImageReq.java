/*
 * Request payload with count and interval ints, answered by a plain JsonResult; valid() always
 * returns 0 and toString prints both fields.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class CaptureImageReq extends JsonPayload {
    public int count;
    public int interval;

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public String toString() {
        return "CaptureImageReq{" +
                "count=" + count +
                ", interval=" + interval +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }
}
