/*
 * Request body carrying a color temperature and a duration; newResPayload returns null.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class ColorTempScheduleReqPayload extends JsonPayload {

    /**
     * 色温: 2700k-6500k
     */
    int ct;
    /**
     * 时长： 60-24*60*60.单位：s
     */
    int time;

    /**
     * The fields are package-private with no setters, so outside the package only this constructor
     * sets them.
     */
    public ColorTempScheduleReqPayload(int ct, int time) {
        this.ct = ct;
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
