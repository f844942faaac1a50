package com.cydalin.common.json;

/**
 * Reply to a BaseReqPayload: its status (200 on success) and message.
 */
public class BaseResPayload extends JsonResult {

    public int status;

    public String msg;
}
