/*
 * Paging reply that adds two counts, uc and tc, to the JsonResult fields.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonResult;

/**
 * 查询历史信息 返回
 */
public class CountResPayload extends JsonResult{

    public int uc;  // 本次获取了多少条信息

    public int tc;  // 历史信息总记录数

}
