/*
 * Request body listing channel identifiers; newResPayload returns null, so no reply object is
 * produced.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class ChannelsReqPayload extends JsonPayload {

    /**
     * 通道标识符列表
     */
    public String[] channels;

    public ChannelsReqPayload(String[] channels) {
        // The array is kept as passed, not copied.
        this.channels = channels;
    }

    /**
     * The no-arg form leaves channels null.
     */
    public ChannelsReqPayload() {
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return null;
    }

}
