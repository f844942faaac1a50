package com.cydalin.main.bean;

import java.util.List;

import com.cydalin.common.json.JsonResponse;
import com.cydalin.spotmau.main.config.CloudConfigEntry;

/**
 * 获取配置列表响应bean
 */
public class ConfigListResponse extends JsonResponse {

    /**
     * Same element type as AppService.getConfigList, so both paths give CloudConfigEntry lists.
     */
    public List<CloudConfigEntry> result;
}
