package com.cydalin.common.json;

/**
 * A request body sent to the cloud.
 */
public abstract class JsonRequest extends JsonPayload {
}
