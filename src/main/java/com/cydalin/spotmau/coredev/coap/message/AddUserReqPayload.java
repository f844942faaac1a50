/*
 * Request body carrying a password and a user id; its reply type is AddUserResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class AddUserReqPayload extends JsonPayload {

    /**
     * 密码
     */
    public String pwd;
    /**
     * 门锁 id
     */
    public int user_id;

    public AddUserReqPayload(String pwd, int user_id) {
        this.pwd = pwd;
        this.user_id = user_id;
    }

    @Override
    public int valid() {
        // Returns 0 for any field values, a null pwd included.
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new AddUserResPayload();
    }

}
