/*
 * Request body that verifies a fingerprint with a password, user id, fp_id and optional timeout;
 * its reply type is AddUserResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class VerifyFingerprintReqPayload extends JsonPayload {

    /**
     * 密码
     */
    public String pwd;
    /**
     * 门锁 id
     */
    public int user_id;

    public int fp_id;

    /**
     * The constructor does not set it, so it stays null unless assigned.
     */
    public Integer timeout;

    public VerifyFingerprintReqPayload(String pwd, int user_id, int fp_id) {
        this.pwd = pwd;
        this.user_id = user_id;
        this.fp_id = fp_id;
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
