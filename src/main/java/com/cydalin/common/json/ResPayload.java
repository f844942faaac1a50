package com.cydalin.common.json;

/**
 * Reply to a ReqPayload.
 */
public class ResPayload extends JsonResult {
}
