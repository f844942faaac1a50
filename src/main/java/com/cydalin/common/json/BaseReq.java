package com.cydalin.common.json;

/**
 * A home (family) request.
 */
public abstract class BaseReq extends ReqPayload {
}
