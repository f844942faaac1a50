/*
 * Payment-result query for one order number. It sends the user token read from TokenUtils at
 * construction, and its response type is OrderPayResp.
 */
package com.cydalin.business.cloudstore.model;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.user.utils.TokenUtils;

public class OrderPayReq extends JsonRequest {
    public String user_token = TokenUtils.getUserToken();
    public String order_no;

    public OrderPayReq(String orderNo) {
        this.order_no = orderNo;
    }

    @Override
    public JsonResult newResPayload() {
        return new OrderPayResp();
    }
}
