/*
 * Request carrying a single ppid string set through the constructor; valid always returns 0 and
 * replies are plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 根据产品PID获取ppid
 */
public class PpidPayload extends JsonPayload {

    public String ppid; // 300DE5800UT1FFD5

    public PpidPayload(String ppid) {
        this.ppid = ppid;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}
