/*
 * Request with only a device id and a user token; its response type is PrivilegeListResPayload,
 * and valid returns 0 with no checks on either field.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class DlockTokenReqPayload extends JsonPayload {
    public String device_id;
    public String user_token;

    public DlockTokenReqPayload(String device_id, String user_token) {
        this.device_id = device_id;
        this.user_token = user_token;
    }

    @Override
    public JsonResult newResPayload() {
        return new PrivilegeListResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
