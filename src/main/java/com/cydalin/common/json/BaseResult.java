package com.cydalin.common.json;

/**
 * A result read from a cloud reply.
 */
public class BaseResult extends JsonResult {
}
