/*
 * Reply that adds a session key string, sk, to JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonResult;

public class SkResPayload extends JsonResult {

    public String sk; // sessionKey1
}
