package com.cydalin.common.json;

/**
 * A request body of a device record query.
 */
public abstract class BaseReqPayload extends JsonPayload {
}
