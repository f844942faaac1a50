package com.cydalin.common.json;

/**
 * Reply to a ReqPayload. It carries no status of its own: BaseRes adds status and msg, and a
 * reply that extends ResPayload directly declares them itself when its JSON has them (Gson allows
 * each JSON name once per class line).
 */
public class ResPayload extends JsonResult {
}
