/*
 * Request body that pairs a brightness percentage with a duration in seconds.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class BrightnessScheduleReqPayload extends JsonPayload {

    /**
     * 亮度: 1%-100%
     */
    public int bris;

    /**
     * 时长： 60-24*60*60.单位：s
     */
    public int time;

    public BrightnessScheduleReqPayload(int bris, int time) {
        this.bris = bris;
        this.time = time;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        // Returns null rather than a result object, so no reply instance exists for this request.
        return null;
    }
}
