/*
 * Identifies an order created by add-order, by id and order number, together with its total
 * amount.
 */
package com.cydalin.business.cloudstore.model;

public class CloudStoreOrderInfo {
    public int order_id;
    public String order_no;
    public float amount;

    @Override
    public String toString() {
        return "CloudStoreOrderInfo{" +
                "order_id=" + order_id +
                ", order_no='" + order_no + '\'' +
                ", amount=" + amount +
                '}';
    }
}
