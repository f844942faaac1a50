/*
 * Request body for creating a zone from a name, bound users, a user token and a home id.
 */
package com.cydalin.business.home.model;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

import java.util.List;

/**
 * 创建分组请求类
 */

public class CreateZoneRequest extends JsonRequest {
    public String zone_name;
    public int parent_id;
    public String icon;
    public List<GroupBindUser> bind_users;
    public String user_token;
    public int home_id;

    /**
     * parent_id and icon are not set here, so they keep their defaults of 0 and null.
     */
    public CreateZoneRequest(String name, List<GroupBindUser> users, String userToken, int homeId) {
        zone_name = name;
        bind_users = users;
        user_token = userToken;
        home_id = homeId;
    }

    /**
     * Pairs this request with CreateZoneResponse as its response type.
     */
    @Override
    public JsonResult newResPayload() {
        return new CreateZoneResponse();
    }
}
