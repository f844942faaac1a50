/*
 * Password-reset request sent without a user token. It carries username and new_password, plus the
 * captcha with its captcha_token; the reply parses as UserInfoRes.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class ResetPasswordReq extends JsonRequest {

    public String new_password;
    public String captcha;
    public String username;
    public String captcha_token;
    @Override
    public JsonResult newResPayload(){
        return new UserInfoRes();
    }
}
