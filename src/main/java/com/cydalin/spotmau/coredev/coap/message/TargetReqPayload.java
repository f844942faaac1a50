/*
 * Request body that switches human tracking with a single 0 or 1 target flag; valid() accepts any
 * int, and the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class TargetReqPayload extends JsonPayload {
    /**
     * 人体追踪功能开关。0关，1开
     */
    public int target;

    public TargetReqPayload(int target) {
        this.target = target;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
