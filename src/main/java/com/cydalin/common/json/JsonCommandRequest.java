package com.cydalin.common.json;

/**
 * A command sent to a device.
 */
public abstract class JsonCommandRequest extends JsonPayload {
}
