/*
 * Request with no fields; its reply type is CapacityStatsResPayload, not CapacityResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class CapacityReqPayload extends JsonPayload {

    @Override
    public int valid() {
        // There is nothing to check, so it returns 0.
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new CapacityStatsResPayload();
    }
}
