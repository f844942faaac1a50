package com.cydalin.common.json;

/**
 * A cloud reply read from its JSON body: its status (200 on success) and message.
 */
public class JsonResponse extends JsonResult {

    public int status;

    public String msg;
}
