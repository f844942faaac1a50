/*
 * Login request sent without a user token. It carries username, password, autolog_password and
 * expired_time, and its reply parses as UserInfoRes.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class LoginReq extends JsonRequest {
    public String username;
    public int expired_time;
    public String password;

    public String autolog_password;

    @Override
    public JsonResult newResPayload() {
        return new UserInfoRes();
    }
}
