/*
 * Token-carrying request with no extra fields, whose reply parses as ModifyContactRes holding a
 * ContactResult.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResult;

public class ModifyContactReq extends BaseUserReq{

    @Override
    public JsonResult newResPayload(){
        return new ModifyContactRes();
    };
}
