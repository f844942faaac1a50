/*
 * Request for the firmware version of a given type, answered by a FirmwareVerResPayload; both type
 * constants hold the same string.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class FirmwareVerReqPayload extends JsonPayload {
    public static final String TYPE_FOR_IPC = "firmware";
    public static final String TYOE_FOR_CBOX = "firmware";
    public String type;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new FirmwareVerResPayload();
    }

    public FirmwareVerReqPayload(String type) {
        super();
        this.type = type;
    }

    @Override
    public String toString() {
        return "FirmwareVerReqPayload [type=" + type + "]";
    }

}
