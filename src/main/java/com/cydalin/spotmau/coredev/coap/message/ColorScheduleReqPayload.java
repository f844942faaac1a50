/*
 * Request body carrying hue, direct and duration for a color change; newResPayload returns null.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class ColorScheduleReqPayload extends JsonPayload {



    /**
     * 颜色：0-360
     */
    public int hue;

    /**
     * 幅度: 0-100
     */
    public int direct;

    /**
     * 时长： 60-24*60*60.单位：s
     */
    public int time;

    /**
     * Arguments are stored unchecked; valid() does not enforce hue 0-360, direct 0-100 or time
     * 60-86400 (24*60*60).
     */
    public ColorScheduleReqPayload(int hue, int direct, int time) {
        this.hue = hue;
        this.direct = direct;
        this.time = time;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return null;
    }
}
