/*
 * Request body for a batch version lookup over several device ids, paired through newResPayload
 * with DevVersionsResponse as its reply type.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

import java.util.List;

/**
 * 批量查询设备版本  请求参数
 */
public class DevVersionsRequest extends JsonRequest {
    public String app_id;
    public String label;
    public List<String> device_ids;
    public String current_version;

    @Override
    public JsonResult newResPayload() {
        return new DevVersionsResponse();
    }
}
