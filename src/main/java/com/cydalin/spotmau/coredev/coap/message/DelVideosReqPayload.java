/*
 * Request body listing files to delete by ctime; its reply type is CapacityResPayload, with total
 * and used capacity.
 */
package com.cydalin.spotmau.coredev.coap.message;

import java.util.Arrays;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class DelVideosReqPayload extends JsonPayload {

    /**
     * 所有 ctime, 单位：s
     */
    public String[] files;

    public DelVideosReqPayload(String[] files) {
        this.files = files;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new CapacityResPayload();
    }

    @Override
    public String toString() {
        // A null array prints as null; otherwise Arrays.asList gives bracketed output, so
        // {"1","2"} prints files=[1, 2].
        return "DelVideosReq{" +
                "files=" + (files == null ? "null" : Arrays.asList(files).toString()) +
                '}';
    }
}
