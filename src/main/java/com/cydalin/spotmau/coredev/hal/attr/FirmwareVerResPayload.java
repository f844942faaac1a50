/*
 * Reply to the firmware version request, carrying the version string.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonResult;

public class FirmwareVerResPayload extends JsonResult {
    public String version;

    @Override
    public String toString() {
        return "FirmwareVerReqPayload [version=" + version + "]";
    }
}
