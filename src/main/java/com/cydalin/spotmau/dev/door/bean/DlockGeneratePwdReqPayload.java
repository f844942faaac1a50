/*
 * Request that sends a plain password with a device id, user token and product id, and expects its
 * encrypted form back as a DlockGeneratePwdResPayload.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 请求加密密码
 */
public class DlockGeneratePwdReqPayload extends JsonPayload {
    public String device_id;
    public String user_token;
    public String password;//需要加密的密码
    public String product_id;

    /**
     * All four arguments are Strings, so the order device, token, password, product must be kept
     * by callers; nothing checks them, and valid returns 0 regardless.
     */
    public DlockGeneratePwdReqPayload(String device_id, String user_token, String password, String product_id) {
        this.device_id = device_id;
        this.user_token = user_token;
        this.password = password;
        this.product_id = product_id;
    }

    @Override
    public JsonResult newResPayload() {
        return new DlockGeneratePwdResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
