/*
 * Reply to the serial-number query, holding the returned dev_sn inside a nested result object.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonQueryResult;

public class DevSnResPayload extends JsonQueryResult {
    public static final String TAG = "";

    public DevSnInfo result;

    public static class DevSnInfo {
        public String dev_sn;
    }
}
