/*
 * JSON bean for one behavior event with an int value, tagged with device, user and app ids, uri
 * and ctime.
 */
package com.cydalin.spotmau.collection.model;

import com.cydalin.common.json.JsonBean;

public class BehaviorRecord extends JsonBean {
    public String category;
    public String type;
    public String label;
    public String action;
    public int value;
    public String device_id;
    public String user_id;
    public String app_id;
    public String uri;
    public String ctime;
}
