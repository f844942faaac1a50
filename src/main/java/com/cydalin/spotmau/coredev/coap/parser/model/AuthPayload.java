/*
 * Authentication request with nullable Integer fields, so values that are never set can stay null;
 * valid always returns 0 and replies are plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class AuthPayload extends JsonPayload {

    public Integer aid;

    public String ewp;

    public Integer ar;

    public Integer wt;

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}
