package com.cydalin.common.json;

/**
 * Reply to a JsonPayload, read from the reply's JSON; rawData holds the reply's bytes.
 */
public class JsonResult extends JsonModel {

    public int valid() {
        return 0;
    }
}
