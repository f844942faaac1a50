/*
 * Base request body whose instance initializer copies the current auth token into user_token,
 * before any subclass constructor body runs.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.core.http.HttpHelper;

public class BaseUserReq extends JsonRequest {
    public String user_token;

    {
        this.user_token = HttpHelper.getAuthToken();
    }
}
