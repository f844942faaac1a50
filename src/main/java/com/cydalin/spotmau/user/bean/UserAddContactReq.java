/*
 * Token-carrying request that adds a contact. It sends the information with its modify_type and a
 * bind_token, such as the one ValidateVerCodeRes returns; the reply parses as ModifyContactRes,
 * and toString quotes each field.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResult;

public class UserAddContactReq extends BaseUserReq {
    public String bind_token;
    public String information;
    public String modify_type;


    @Override
    public JsonResult newResPayload(){
        return new ModifyContactRes();
    };

    @Override
    public String toString() {
        return "UserAddContactReq{" +
                "bind_token='" + bind_token + '\'' +
                ", information='" + information + '\'' +
                ", modify_type='" + modify_type + '\'' +
                '}';
    }
}
