/*
 * Request body carrying the current password, a threat password and its encoded form; the reply is
 * a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class ThreatPasswordReqPayload extends JsonPayload {

    /**
     * 密码
     */
    public String pwd;
    /**
     * 胁迫密码
     */
    public String threat_pwd;
    /**
     * 胁迫密码加密字符串，base64(原始明文 + 原始密码密文(base64))，128 字节
     */
    public String threat_pwd_encry;

    /**
     * All three strings are stored as passed; the encoded form is supplied by the caller, not
     * computed here.
     */
    public ThreatPasswordReqPayload(String pwd, String threat_pwd, String threat_pwd_encry) {
        this.pwd = pwd;
        this.threat_pwd = threat_pwd;
        this.threat_pwd_encry = threat_pwd_encry;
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
