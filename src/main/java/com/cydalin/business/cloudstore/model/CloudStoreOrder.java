/*
 * One placed cloud storage order, with its amounts, the commodity it bought, that commodity's
 * attributes and any extra parameters.
 */
package com.cydalin.business.cloudstore.model;

import java.util.HashMap;

public class CloudStoreOrder {
    public int id;
    public String order_no;
    public String ctime;
    public float amount;
    public float price;
    public float prom_price;
    public String commodity_no;
    public String commodity_name;
    public String commodity_icon;
    public int commodity_entity_id;
    public int num;
    public CloudStoreAttr commodity_attrs;
    public HashMap<String,Object> add_params;
}
