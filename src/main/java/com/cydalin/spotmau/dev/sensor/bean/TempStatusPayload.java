/*
 * Reply body for the temperature status query; the reading stays as an unparsed string in value.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.common.json.JsonResult;

public class TempStatusPayload extends JsonResult {

    public String value;

    @Override
    public String toString() {
        return "TempStatusResPayload [value=" + value + "]";
    }
}
