/*
 * Device with the Unknown category: config does nothing and transformRealTimeStatus returns null
 * for any input, so callers must cope with a null result.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.common.json.JsonResult;

public class UnknownDevice extends DeviceBase {

    public UnknownDevice(String uid, int pdtSn) {
        super(uid, pdtSn, CategoryType.Unknown);
    }

    @Override
    public void config() {

    }

    @Override
    public JsonResult transformRealTimeStatus(String json) {

        return null;
    }

}
