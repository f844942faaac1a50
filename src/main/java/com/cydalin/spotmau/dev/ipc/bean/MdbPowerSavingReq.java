/*
 * User request that names a device and asks only for the mdb_power_saving parameter; its reply is
 * parsed into a new MdbExtendInfoRes.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.user.bean.BaseUserReq;

/**
 * MDB Power Saving config get.
 */
public class MdbPowerSavingReq extends BaseUserReq {
    public String device_id;
    public String[] params = {"mdb_power_saving"};

    @Override
    public JsonResult newResPayload() {
        return new MdbExtendInfoRes();
    }
}
