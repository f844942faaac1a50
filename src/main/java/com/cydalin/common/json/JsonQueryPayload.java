package com.cydalin.common.json;

/**
 * A query sent to a device.
 */
public abstract class JsonQueryPayload extends JsonPayload {
}
