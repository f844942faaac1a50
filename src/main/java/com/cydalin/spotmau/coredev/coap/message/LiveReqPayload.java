/*
 * Request body for live video carrying resolution, frame-rate and audio codes plus an encry value;
 * its reply type is LiveResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class LiveReqPayload extends JsonPayload {

    /**
     * 1. 1080P
     * 2. 720P
     */
    public int resol;

    /**
     * 1. 30
     * 2. 25
     * 3. 20
     * 4. 15
     * 5. 10
     */
    public int fps;

    /**
     * 1. yes
     * 0. no.
     */
    public int audio;

    /**
     * It has no default, so it stays 0 unless set.
     */
    public int encry;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new LiveResPayload();
    }
}
