/*
 * Request body carrying one password for authentication; the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class PasswordAuthReqPayload extends JsonPayload {

    public String pwd;

    public PasswordAuthReqPayload(String pwd) {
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

    @Override
    public String toString() {
        // Prints a fixed mask in place of pwd, so the password never appears in this text.
        return "DlockAddUserResPayload{" +
                "String = " + "XXXXXXX" +
                '}';
    }
}
