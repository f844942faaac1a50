/*
 * Request body carrying a password and a user id; the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class UserPasswordReqPayload extends JsonPayload {

    /**
     * 密码
     */
    public String pwd;

    /**
     * 门锁 id
     */
    public int user_id;

    public UserPasswordReqPayload(String pwd, int user_id) {
        this.pwd = pwd;
        this.user_id = user_id;
    }

    @Override
    public int valid() {
        // Returns 0 for any pwd and user_id, null and zero included.
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
