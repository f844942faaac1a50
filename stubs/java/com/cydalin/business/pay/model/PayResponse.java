// Stand-in for the payment service behind business.pay (a billing service, not rebuilt).
package com.cydalin.business.pay.model;

/**
 * The payment service's answer: the SDK to pay with ("alipay" or "wxpay") and that SDK's
 * parameters (pay_info; for WeChat a JSON object of strings). The stand-in gives none.
 */
public class PayResponse {
    public String pay_way;
    public String pay_info;
}
