package com.cydalin.common.json;

/**
 * Reply to a BaseReq.
 */
public class BaseRes extends ResPayload {
}
