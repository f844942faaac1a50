/*
 * Request body that verifies a user by password and user id, with an optional timeout; its reply
 * type is AddUserResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class VerifyUserReqPayload extends JsonPayload {

    /**
     * 密码
     */
    public String pwd;
    /**
     * 门锁 id
     */
    public int user_id;

    /**
     * Stays null unless assigned after construction.
     */
    public Integer timeout;


    public VerifyUserReqPayload(String pwd, int user_id) {
        this.pwd = pwd;
        this.user_id = user_id;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new AddUserResPayload();
    }

}
