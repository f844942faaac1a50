/*
 * JSON payload with short field names for a records query. newResPayload returns null, so it
 * supplies no reply object.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class RecordsQuery extends JsonPayload {
    public String dt = null;
    public int c;
    public int di;
    public int[] tys;

    @Override
    public JsonResult newResPayload() {
        return null;
    }
}
