/*
 * Request body carrying an optional product id; its reply type is FindNewDeviceResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class FindNewReqPayload extends JsonPayload {
    /** 产品ID */
    public Integer pid;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new FindNewDeviceResPayload();
    }

    @Override
    public String toString() {
        // pid is an Integer and may be null, which prints as pdt_id=null.
        return "CFindNewReqPayload [pdt_id=" + pid + "]";
    }
}
