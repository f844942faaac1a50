/*
 * Request body carrying a password and an optional privilege id; the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class PrivilegePasswordReqPayload extends JsonPayload {

    /**
     * 密码
     */
    public String pwd;
    /**
     * 密码id
     */
    public Integer privil_id;

    /**
     * Leaves privil_id null; the two-argument form boxes the int id into the Integer field.
     */
    public PrivilegePasswordReqPayload(String pwd) {
        this.pwd = pwd;
    }

    public PrivilegePasswordReqPayload(String pwd, int privilegeId) {
        this.pwd = pwd;
        this.privil_id = privilegeId;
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
