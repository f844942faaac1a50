/*
 * Request body that switches a password mode on or off, with an optional password; the reply is a
 * plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class ModePasswordReqPayload extends JsonPayload {
    /**
     * 模式。0:关闭密码；1:开启密码
     */
    public int mode;
    /**
     * 密码。最多9位数字。重置为关闭模式时可以不填密码.
     */
    public String pwd;

    public ModePasswordReqPayload(int mode, String pwd) {
        this.mode = mode;
        this.pwd = pwd;
    }

    @Override
    public int valid() {
        // Returns 0 even when mode is 1 and pwd is null.
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
