package com.cydalin.common.json;

/**
 * Reply to a JsonPayload, read from the reply's JSON; rawData holds the reply's bytes.
 */
public class JsonResult extends JsonModel {

    public int valid() {
        return 0;
    }

    /** Reads a reply of this object's kind (a JsonResult again); null when the text does not parse. */
    @Override
    public JsonResult fromJson(String json) {
        return (JsonResult) super.fromJson(json);
    }

    @Override
    public JsonResult fromJson(byte[] data) {
        return (JsonResult) super.fromJson(data);
    }
}
