/*
 * Request naming the fields to fetch in fs, with the array stored as given; valid always returns
 * 0, and replies are typed as CountResPayload.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 根据指定的参数列表，获取对应的参数值
 */
public class FieldsPayload extends JsonPayload {

    public String[] fs;  // ["ls","cc"]

    public FieldsPayload(String[] fs) {
        this.fs = fs;
    }

    @Override
    public JsonResult newResPayload() {
        return new CountResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
