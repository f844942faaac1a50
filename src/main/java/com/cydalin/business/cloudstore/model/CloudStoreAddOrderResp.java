/*
 * Response body for an add-order request; result holds the created order.
 */
package com.cydalin.business.cloudstore.model;

import com.cydalin.common.json.JsonResponse;

public class CloudStoreAddOrderResp extends JsonResponse {
    public CloudStoreOrderInfo result;
}
