/*
 * Response payload holding a token string, null by default or set at construction.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class TokenResPayload extends JsonResult {
	public String token;
	public TokenResPayload() {}
	public TokenResPayload(String token) {
		this.token = token;
	}
}
