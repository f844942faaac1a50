/*
 * Paging request for c records starting at index i, where i defaults to 0; valid always returns 0
 * and the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 从第i条开始获取，返回c条，如果不够，返回实际条数
 */
public class CountPayload extends JsonPayload {

    public int i = 0;  // 从哪一条历史记录开始返回，reset为0，获取下一页则为当前获取到的最后一条的索引值（开始值为0）

    public int c; // 获取的条数

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}
