package com.cydalin.common.json;

/**
 * Reply to a ReqPayload: its status (200 on success) and message. Subclasses inherit these two and
 * must not declare them again (Gson refuses a class line that names "status" twice).
 */
public class ResPayload extends JsonResult {

    public int status;

    public String msg;
}
