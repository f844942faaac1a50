/*
 * Request that sends a time, in seconds since 1970, to the device. Its reply goes to a plain
 * JsonResult, and valid always returns 0.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * sync time with device
 */
public class SyncTimeReq extends JsonPayload {

    /**
     * seconds elapsed from 1970.1.1
     */
    public int time;

    public SyncTimeReq(int time) {
        this.time = time;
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
