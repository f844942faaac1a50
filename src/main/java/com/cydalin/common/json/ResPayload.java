package com.cydalin.common.json;

/**
 * Reply to a ReqPayload: its status (200 on success) and message.
 */
public class ResPayload extends JsonResult {

    public int status;

    public String msg;
}
