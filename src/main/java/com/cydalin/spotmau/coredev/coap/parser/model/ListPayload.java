/*
 * History query listing fields in fs, with flag e defaulting to 1. valid returns -1 for a null or
 * empty list and 0 otherwise, and replies are ListResPayload.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.List;

/**
 * 历史记录查询，请求格式：{"fs":["v","sn"..],"e":1}
 */
public class ListPayload extends JsonPayload {

    public final List<String> fs; // ["ls","cc"]

    public int e = 1;

    public ListPayload(List<String> fs) {
        this.fs = fs;
    }

    @Override
    public JsonResult newResPayload() {
        return new ListResPayload();
    }

    @Override
    public int valid() {
        if (fs == null || fs.isEmpty()) {
            return -1;
        }

        return 0;
    }
}
