/*
 * Request body for the outlet info lookup. It carries the device id and, by default, the parameter
 * names name and channels, and responses map to GetInfoResponse.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

/**
 * Get Outlet device information
 */

public class GetInfoRequest extends JsonRequest {
    public String   device_id;
    public String[] params = new String[]{"name", "channels"};

    @Override
    public JsonResult newResPayload() {
        return new GetInfoResponse();
    }
}
