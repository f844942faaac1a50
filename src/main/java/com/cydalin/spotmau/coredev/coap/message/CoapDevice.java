/*
 * Device subclass built from a did, pid and category type; config() does nothing, and
 * transformRealTimeStatus returns null for any status string.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class CoapDevice extends DeviceBase {

    public CoapDevice(String did, int pid, CategoryType type) {
        super(did,pid,type);
    }

    @Override
    public void config() {

    }

    @Override
    public JsonResult transformRealTimeStatus(String status) {
        return null;
    }

}
