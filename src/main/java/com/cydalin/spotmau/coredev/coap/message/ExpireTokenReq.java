/*
 * Request payload with seri_no and expire_time, whose response type is TokenResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;

public class ExpireTokenReq extends JsonPayload {
	public int seri_no;
	public short expire_time;
	
	public ExpireTokenReq() {}
	public ExpireTokenReq(Short expiretime) {
		// Unboxes the Short, so a null argument throws NullPointerException.
		this.expire_time = expiretime;
		// Takes seri_no from CoapRequest.commandHelper.next(); the no-argument constructor leaves
		// it 0.
		this.seri_no = CoapRequest.commandHelper.next();
	}
	@Override
	public JsonResult newResPayload() {
		return new TokenResPayload();
	}
	@Override
	public int valid() {
		return 0;
	}
	
}
