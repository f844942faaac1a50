/*
 * Reply carrying a session key, sk, and an integer time, t.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonResult;

public class SkTimeResPayload extends JsonResult {

    public String sk; // sessionKey1

    public int t; // 1512985163
}
