/*
 * One line item of an order: the commodity entity id, its quantity and any extra parameters.
 */
package com.cydalin.business.cloudstore.model;

import java.util.HashMap;

public class CloudStoreCommodity {
    public int commodity_entity_id;
    public int num;
    public HashMap<String,Object> add_params;
}
