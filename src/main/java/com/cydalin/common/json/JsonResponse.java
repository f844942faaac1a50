package com.cydalin.common.json;

/**
 * A cloud reply read from its JSON body.
 */
public class JsonResponse extends JsonResult {
}
