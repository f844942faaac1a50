/*
 * Type query whose constructor stores its ppid argument in field ft, together with isf; replies
 * are plain JsonResult and valid is inherited.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 根据产品PID，获取产品型号类型
 */
public class TypePayload extends JsonPayload {

    public String ft; // 300DE5800UT1FFD5

    public int isf; // 1

    public TypePayload(String ppid, int isf) {
        this.ft = ppid;
        this.isf = isf;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }
}
