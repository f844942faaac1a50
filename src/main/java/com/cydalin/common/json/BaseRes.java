package com.cydalin.common.json;

/**
 * Reply to a BaseReq (status and msg from ResPayload).
 */
public class BaseRes extends ResPayload {
}
