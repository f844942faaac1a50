package com.cydalin.common.json;

/**
 * Reply to a JsonQueryPayload.
 */
public class JsonQueryResult extends JsonResult {
}
