/*
 * Response payload holding the returned device id list; toString prints only that list.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

import java.util.List;

public class BatchSubscribeRes extends JsonResult {
    public List<String> dev_ids;

    @Override
    public String toString() {
        return "BatchSubRes{" +
                "dev_ids=" + dev_ids +
                '}';
    }
}
