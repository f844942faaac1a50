/*
 * Request payload carrying a list of device ids, paired with BatchQueryResponse as its response
 * type.
 */
package com.cydalin.spotmau.dev.cbox.payload;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.List;

/**
 * 批量查询电器状态(查询中枢)
 */
public class BatchQueryRequest extends JsonPayload {

    public List<String> dev_ids;

	public BatchQueryRequest(List<String> deviceList) {
        // Keeps the caller's list reference, so later changes to that list show in dev_ids.
        dev_ids =deviceList;
    }

    @Override
    public JsonResult newResPayload() {
        return new BatchQueryResponse();
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public String toString() {
        return "BatchQueryReq{" +
                "dev_ids=" + dev_ids +
                '}';
    }
}
