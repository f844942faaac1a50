/*
 * Asks for a registration captcha for username under register_type, with no user token attached.
 * The reply parses as CaptchaRes, whose result carries the captcha token, and toString prints both
 * fields.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class SendRegisterCaptchaReq extends JsonRequest {
    public String username;
    public String register_type;

    @Override
    public JsonResult newResPayload() {
        return new CaptchaRes();
    }

    @Override
    public String toString() {
        return "Payload{" +
                "username=" + username +
                "register_type=" + register_type +
                '}';
    }
}
