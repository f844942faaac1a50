package com.cydalin.common.json;

/**
 * A request whose reply is a ResPayload.
 */
public abstract class ReqPayload extends JsonPayload {
}
