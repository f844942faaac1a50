/*
 * Token-carrying request for the current user's info, parsed into a UserInfoRes.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResult;

public class GetUserInfoReq extends BaseUserReq {

    @Override
    public JsonResult newResPayload() {
        return new UserInfoRes();
    }
}
