/*
 * Request body for the password-generation endpoint, carrying the device id, user token, password
 * and product id; its JsonPayload hooks accept every instance and pair it with a GeneratePwdRes.
 */
package com.cydalin.spotmau.coredev.biz.pwd;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 生成新的设备密码
 */
public class GeneratePwdReq extends JsonPayload {

    public String device_id;
    public String user_token;
    public String password;
    public String product_id;


    public GeneratePwdReq(String device_id, String user_token, String password, String product_id) {
        this.device_id = device_id;
        this.user_token = user_token;
        this.password = password;
        this.product_id = product_id;
    }

    /**
     * Returns 0 whatever the fields hold, including nulls.
     */
    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new GeneratePwdRes();
    }
}
