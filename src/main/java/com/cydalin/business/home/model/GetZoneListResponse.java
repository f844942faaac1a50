/*
 * Response that carries the zone list as GroupInfo entries in result.
 */
package com.cydalin.business.home.model;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

/**
 * 获取分组列表响应类
 */

public class GetZoneListResponse extends JsonResponse {
    public List<GroupInfo> result;
}
