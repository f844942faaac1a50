package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * Turns the lock-picked alarm on or off for the given user.
 */
public class LockAlarmReqPayload extends JsonPayload {
    public String user;

    public LockAlarmReqPayload(String user) {
        this.user = user;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}
