/*
 * Request that links a lock user id to a bind user id for one device, sent with a user token; its
 * response type is DlockUserInfoResPayload.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 设置用户信息
 */
public class DlockBindUserReqPayload extends JsonPayload {
    public String device_id;
    public String user_token;
    public int lock_user_id;
    public int bind_user_id;

    /**
     * The argument order differs from the field order, and both ids are ints, so passing
     * bind_user_id before lock_user_id compiles without any error.
     */
    public DlockBindUserReqPayload(String device_id, int lock_user_id, int bind_user_id, String user_token) {
        this.device_id = device_id;
        this.bind_user_id = bind_user_id;
        this.lock_user_id = lock_user_id;
        this.user_token = user_token;
    }

    @Override
    public JsonResult newResPayload() {
        return new DlockUserInfoResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
