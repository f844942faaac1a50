/*
 * Request for one field f with flag e; the constructor replaces the default of 1 with its enabled
 * argument, and replies are SkTimeResPayload.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class ValuePayload extends JsonPayload {

    public String f; // ls

    public int e = 1;

    public ValuePayload(String field, int enabled) {
        this.f = field;
        this.e = enabled;
    }

    @Override
    public JsonResult newResPayload() {
        return new SkTimeResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
