package com.cydalin.common.json;

/**
 * A result read from a cloud reply: its status (200 on success) and message.
 */
public class BaseResult extends JsonResult {

    public int status;

    public String msg;
}
