/*
 * Registration request sent without a user token. It carries username and password, the platform
 * and register_type, and the captcha text with its captcha_token; the reply parses as RegisterRes.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class RegisterReq extends JsonRequest {

    public String password;
    public String platform;
    public String register_type;
    public String captcha;
    public String captcha_token;
    public String username;


    @Override
    public JsonResult newResPayload() {
        return new RegisterRes();
    }

}
