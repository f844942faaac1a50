/*
 * Token-carrying request that submits a verification code with its captcha_token. Its reply parses
 * as ValidateVerCodeRes, which holds a bind_token.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResult;

public class ValidateVerCodeReq extends BaseUserReq {
    public String ver_code;
    public String captcha_token;


    @Override
    public JsonResult newResPayload(){
        return new ValidateVerCodeRes();
    };

}
