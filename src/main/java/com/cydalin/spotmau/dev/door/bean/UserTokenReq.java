/*
 * Request carrying a device id and user token; newResPayload supplies a LockUserIdResPayload and
 * valid() always returns 0.
 */
package com.cydalin.spotmau.dev.door.bean;

public class UserTokenReq extends com.cydalin.common.json.JsonPayload {
    public String user_token;  // 用户token
    public String device_id;

    /**
     * Takes device_id first and the token second.
     */
    public UserTokenReq(String device_id, String token) {
        this.user_token = token;
        this.device_id = device_id;

    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public com.cydalin.common.json.JsonResult newResPayload() {
        return new LockUserIdResPayload();
    }
}
