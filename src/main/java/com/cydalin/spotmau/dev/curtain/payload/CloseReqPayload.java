/*
 * Deprecated request payload carrying a close percentage; valid() returns 0 for any percent, and
 * the reply is parsed as a plain JsonResult.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

@Deprecated
public class CloseReqPayload extends JsonPayload {

	public int percent;

	/**
	 *
	 * @param percent 关闭比例
	 */
	public CloseReqPayload(int percent) {
		this.percent = percent;
	}

	@Override
	public String toString() {
		return "CloseReqPayload{" +
				"percent=" + percent +
				'}';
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
