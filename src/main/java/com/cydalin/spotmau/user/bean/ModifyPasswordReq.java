/*
 * Token-carrying request with the current and new password. Its reply parses as ModifyPasswordRes,
 * which carries autolog_password.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResult;

public class ModifyPasswordReq extends BaseUserReq {

    public String password;
    public String new_password;

    @Override
    public JsonResult newResPayload() {
        return new ModifyPasswordRes();
    }
}
