// Stand-in for the payment service behind business.pay (a billing service, not rebuilt): the
// request the cloud-storage pay page hands to PayManager.
package com.cydalin.business.pay.model;

/**
 * Pay the order order_no by pay_way ("alipay" or "weixin").
 */
public class PayRequest {
    public String order_no;
    public String pay_way;

    public PayRequest(String orderNo, String payWay) {
        this.order_no = orderNo;
        this.pay_way = payWay;
    }
}
