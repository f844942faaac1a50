/*
 * Request payload carrying one percent value set at construction; its response is a plain
 * JsonResult and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class CloseReqPayload extends JsonPayload {
    public int percent;

    /**
     * The value is stored as given.
     */
    public CloseReqPayload(int percent) {
        this.percent = percent;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public String toString() {
        return "CloseReqPayload{" +
                "percent=" + percent +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }
}
