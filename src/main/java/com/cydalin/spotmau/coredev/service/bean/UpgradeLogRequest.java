/*
 * Body for the upgrade log query, which getUpgradeLog sends as is. It carries the user token, the
 * device id and the time_point, compare, limit and date fields.
 */
package com.cydalin.spotmau.coredev.service.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * /固件升级更新日志api.
 *
 */

public class UpgradeLogRequest extends JsonPayload {

    public String user_token;
    public String device_id;
    public String time_point;
    public String compare;
    public int limit;
    public String date;

    /**
     * Returns 0 whatever the fields hold; DeviceServiceImpl only checks that the request itself is
     * non-null.
     */
    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new UpgradeLogResponse();
    }

    @Override
    public String toString() {
        // Prints the user token together with every other field.
        return "DeviceUpgradeLogReqpayload:"
                +"user_token="+user_token
                +" device_id="+device_id
                +" time_point="+time_point
                +" compare="+compare
                +" limit="+limit
                +" date="+date
                ;
    }

}
