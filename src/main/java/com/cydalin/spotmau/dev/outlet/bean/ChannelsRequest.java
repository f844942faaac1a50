/*
 * Wraps an array of channel names as a JSON payload; it supplies no response payload type, and its
 * valid check always returns 0.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * Payload holding the outlet's channels
 */
@Deprecated
public class ChannelsRequest extends JsonPayload {
    public String[] channels;

    public ChannelsRequest(String[] channels) {
        this.channels = channels;
    }

    public ChannelsRequest() {
    }

    @Override
    public JsonResult newResPayload() {
        return null;
    }

    @Override
    public int valid() {
        return 0;
    }
}
