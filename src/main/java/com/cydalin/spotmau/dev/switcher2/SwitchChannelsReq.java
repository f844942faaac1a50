/*
 * Deprecated command carrying the channel ids to control. valid returns 0 for any input, and
 * newResPayload returns null, so no reply payload type is built.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonCommandRequest;
import com.cydalin.common.json.JsonResult;

@Deprecated
public class SwitchChannelsReq extends JsonCommandRequest {

	/**
	 * 要控制的通道数组
	 */
	public String[] channels;

	public SwitchChannelsReq(String[] channels) {
		this.channels = channels;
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
