/*
 * Request body for changing a zone; unlike creation it also carries bound device and scene ids,
 * and callers set every field directly because there is no constructor.
 */
package com.cydalin.business.home.model;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

import java.util.List;

/**
 * 分组更新
 */

public class UpdateZoneRequest extends JsonRequest {
    public int zone_id;
    public String zone_name;
    public int parent_id;
    public String icon;
    public List<GroupBindUser> bind_users;
    public List<String> bind_devices;
    public List<Integer> bind_scenes;
    public String user_token;
    public int home_id;

    /**
     * Reuses CreateZoneResponse as the response type, so an update yields zone id, parent id and
     * layer.
     */
    @Override
    public JsonResult newResPayload() {
        return new CreateZoneResponse();
    }
}
