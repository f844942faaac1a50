/*
 * Reply to a batch version lookup, one DevVersionItem per entry in result.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

/**
 * 批量查询设备版本  返回
 */

public class DevVersionsResponse extends JsonResponse {

    public List<DevVersionItem> result;
}
