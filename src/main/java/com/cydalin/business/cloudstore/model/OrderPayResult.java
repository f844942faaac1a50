/*
 * Payment outcome of one order: fee, pay method, status and times. isPaySuccess decides success
 * from the status string.
 */
package com.cydalin.business.cloudstore.model;

public class OrderPayResult {

    public static final String COMPLETE = "complete";
    public static final String COMPLETE_PAY = "complete_pay";
    public String order_no;
    public float total_fee;
    public String pay_way;
    public String status;
    public String complete_time;
    public String create_time;

    /**
     * Either complete or complete_pay counts as success. A null or any other status is false,
     * because the constant is the receiver of equals.
     */
    public boolean isPaySuccess(){
        return COMPLETE_PAY.equals(status) || COMPLETE.equals(status);
    }

    @Override
    public String toString() {
        return "OderPayResult{" +
                "order_no='" + order_no + '\'' +
                ", total_fee=" + total_fee +
                ", pay_way='" + pay_way + '\'' +
                ", status='" + status + '\'' +
                ", complete_time='" + complete_time + '\'' +
                ", create_time='" + create_time + '\'' +
                '}';
    }
}
