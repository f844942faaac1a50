package com.cydalin.main.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

/**
 * 获取配置列表请求bean
 */
public class ConfigListRequest extends JsonRequest {

    public String platform; // 操作系统
    public String client_type; // 产品类型
    public String develop_ident; // 版本标记

    @Override
    public JsonResult newResPayload() {
        // Builds a new ConfigListResponse per call; its result type matches
        // AppService.getConfigList.
        return new ConfigListResponse();
    }
}
