/*
 * Request body carrying one sno value; unlike the JsonPayload requests, it extends BasePayload,
 * and its reply type is DskResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class SequencedReqPayload extends BasePayload {

    public int sno;

    public SequencedReqPayload(int sno) {
        this.sno = sno;
    }

    @Override
    public JsonResult newResPayload() {
        return new DskResPayload();
    }

}
