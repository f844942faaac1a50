/*
 * Request payload carrying only a session id; the no-argument constructor leaves it null, the
 * response is a plain JsonResult and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class UnsubscribeReq extends JsonPayload {
	public String sess_id;
	public UnsubscribeReq() {}

	public UnsubscribeReq(String sess_id) {
		this.sess_id = sess_id;
	}

	@Override
	public JsonResult newResPayload() {
		return new JsonResult();
	}

	@Override
	public String toString() {
		return "CUnsubscribeReq [sess_id=" + sess_id + "]";
	}

	@Override
	public int valid() {
		return 0;
	}
}
