/*
 * Request body naming the zone to delete by id, together with the caller's user token and home id.
 */
package com.cydalin.business.home.model;

import com.cydalin.common.json.JsonRequest;

/**
 * 删除分组请求类
 */

public class DeleteZoneRequest extends JsonRequest {

    public DeleteZoneRequest(int zoneId, String userToken, int homeId) {
        user_token = userToken;
        home_id = homeId;
        zone_id = zoneId;
    }

    public int zone_id;
    public String user_token;
    public int home_id;
}
