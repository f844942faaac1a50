/*
 * Event body with a product id and a thread string; UpgradeEventPayload extends it.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 有数据的传thread为1否则为0
 */
public class EventPayload extends JsonPayload  {

    public int pdt_id;

    /**
     * This is a String, so the 1 or 0 from the class comment is carried as text.
     */
    public String thread;

    @Override
    public String toString() {
        return "CEventPayload [pdt_id=" + pdt_id + ", thread=" + thread + "]";
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
