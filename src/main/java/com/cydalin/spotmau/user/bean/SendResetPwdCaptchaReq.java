/*
 * Asks for a password-reset captcha for username with a type field. It needs no user token, and
 * its reply parses as CaptchaRes.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class SendResetPwdCaptchaReq extends JsonRequest {
    public String username;
    public String type;

    @Override
    public JsonResult newResPayload(){
        return new CaptchaRes();
    };
}
