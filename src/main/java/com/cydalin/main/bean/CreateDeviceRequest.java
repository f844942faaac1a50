/*
 * Carries the device and build details sent when registering a device. Field names match the JSON
 * keys, and newResPayload supplies a CreateDeviceResponse for the reply.
 */
package com.cydalin.main.bean;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.user.bean.BaseUserReq;

/**
 * - 描述 : 上传设备信息bean
 */

public class CreateDeviceRequest extends BaseUserReq {

    public String os_version;
    public String version;
    public String platform;
    public String model;
    public String imei;
    public String mac;
    public String device_type;
    public String develop_ident;

    @Override
    public JsonResult newResPayload() {
        return new CreateDeviceResponse();
    }
}
