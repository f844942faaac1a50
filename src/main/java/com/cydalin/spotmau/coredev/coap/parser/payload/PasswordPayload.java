/*
 * Carries a pwd value and a privil_id as a JSON payload; both are set by the constructor, and
 * responses use a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.payload;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class PasswordPayload extends JsonPayload {


    public String pwd;
    public int privil_id;

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    public PasswordPayload(String p, int privil_id){
        this.pwd = p;
        this.privil_id = privil_id;
    }

    @Override
    public int valid() {
        return 0;
    }
}
