package com.cydalin.common.json;

/**
 * Reply to a BaseReqPayload.
 */
public class BaseResPayload extends JsonResult {
}
