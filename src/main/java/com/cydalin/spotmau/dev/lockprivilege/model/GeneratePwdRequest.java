/*
 * Request body for the generate_pwd endpoint, carrying the device, the user token, the plain
 * password and an optional product id. newResPayload pairs it with GeneratePwdResponse.
 */
package com.cydalin.spotmau.dev.lockprivilege.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * generate password request {@link com.cydalin.spotmau.dev.lockprivilege.api.LockPrivilegeService#generatePassword(GeneratePwdRequest)}
 */
public class GeneratePwdRequest extends JsonPayload {

    public String device_id;
    public String user_token;
    public String password;
    public String product_id;

    public GeneratePwdRequest(String deviceId, String userToken, String pwd, String productId) {
        this.device_id = deviceId;
        this.user_token = userToken;
        this.password = pwd;
        // May be null; DLockPrivilegeManager always passes null here.
        this.product_id = productId;
    }

    @Override
    public JsonResult newResPayload() {
        return new GeneratePwdResponse();
    }
}
