/*
 * Request for a user's base info by numeric user_id. Unlike the BaseUserReq subclasses it carries
 * no user token, and its reply parses as UserInfoRes.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class GetBaseInfoReq extends JsonRequest {

    public int user_id;


    @Override
    public JsonResult newResPayload() {
        return  new UserInfoRes();
    }
}
