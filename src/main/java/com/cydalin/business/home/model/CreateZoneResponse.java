/*
 * Response for zone creation; result holds the new zone id, its parent id and its layer string.
 */
package com.cydalin.business.home.model;

import com.cydalin.common.json.JsonResponse;

/**
 * 创建分组响应类
 */

public class CreateZoneResponse extends JsonResponse {
    public ZoneCreateResult result;

    public static class ZoneCreateResult {
        public int zone_id;
        public int parent_id;
        public String layer;
    }
}
