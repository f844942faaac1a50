package com.cydalin.common.json;

/**
 * Reply to a BaseReq: its status (200 on success) and message.
 */
public class BaseRes extends ResPayload {

    public int status;

    public String msg;
}
