/*
 * Response body that wraps the OrderPayResult of a payment query.
 */
package com.cydalin.business.cloudstore.model;

import com.cydalin.common.json.JsonResponse;

public class OrderPayResp extends JsonResponse {
    public OrderPayResult result;
}
