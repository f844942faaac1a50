/*
 * Request body carrying one password set by the constructor; valid() accepts any value, null
 * included, and the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class PasswordReqPayload extends JsonPayload {

    /**
     * 密码
     */
    public String pwd;

    public PasswordReqPayload(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
