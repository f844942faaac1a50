/*
 * Cloud storage plan record for one device, filled from the bare JSON array of the cloud_store
 * profile endpoint; field names follow the JSON keys.
 */
package com.cydalin.spotmau.coredev.service.bean;

public class CloudStoreProfile {

    /**
     * Constants to compare against the type field.
     */
    public static final String CLOUD_STORE_TYPE_VIP = "vip";
    public static final String CLOUD_STORE_TYPE_NORMAL = "normal";

    public String device_id;
    public String type;
    public String status;
    public String start_time;
    public String end_time;
    public long used;
    public int period;
    public int expire_day;

}
