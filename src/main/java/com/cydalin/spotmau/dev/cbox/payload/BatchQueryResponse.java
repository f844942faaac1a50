/*
 * Response payload holding a string-to-string map under data.
 */
package com.cydalin.spotmau.dev.cbox.payload;

import com.cydalin.common.json.JsonResult;

import java.util.Map;

/**
 * 批量查询电器状态(响应)
 */
public class BatchQueryResponse extends JsonResult {

    public Map<String, String> data;

    @Override
    public String toString() {
        // Prints only the map's keys, not its values, and "null" when data is absent.
        return "BatchQueryRes{" +
                "data=" + (data == null ? "null" : data.keySet()) +
                '}';
    }
}
