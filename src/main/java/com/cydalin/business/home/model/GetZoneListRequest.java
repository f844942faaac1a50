/*
 * Request for all zones of one home, sent with a user token.
 */
package com.cydalin.business.home.model;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

/**
 * 获取分组列表请求类
 */

public class GetZoneListRequest extends JsonRequest {

    public GetZoneListRequest(String userToken, int homeId) {
        user_token = userToken;
        home_id = homeId;
    }

    public String user_token;

    public int home_id;

    /**
     * The response object is a GetZoneListResponse, whose result is a list of GroupInfo.
     */
    @Override
    public JsonResult newResPayload() {
        return new GetZoneListResponse();
    }
}
