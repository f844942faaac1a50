/*
 * JsonResult form of the upgrade log reply, paired with UpgradeLogRequest through newResPayload;
 * toString shows only the result, not the status or msg.
 */
package com.cydalin.spotmau.coredev.service.bean;

import com.cydalin.common.json.JsonResult;

public class UpgradeLogResponse extends JsonResult {

    public int status;
    public String msg;
    public UpgradeLog result;

    @Override
    public String toString() {
        return "DeviceUpgradeLogRespayload:"
                +"result="+result
                ;
    }

}
