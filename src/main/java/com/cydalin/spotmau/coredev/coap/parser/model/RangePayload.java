/*
 * Range query from index a to e, with flags f and r; all four fields start at 0, and replies are
 * SkResPayload, which carries a session key.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 获取历史信息 从a到第e条之间，符合f标识的历史消息
 */
public class RangePayload extends JsonPayload {

    public int a = 0;  // 开始的索引值（同sk一起使用）

    public int e;  // 结束的索引值

    public int f = 0;

    public int r = 0;

    @Override
    public JsonResult newResPayload() {
        return new SkResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
