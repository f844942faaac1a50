/*
 * JSON bean for a typed string key-value pair with device, user and app ids, uri and ctime fields.
 */
package com.cydalin.spotmau.collection.model;

import com.cydalin.common.json.JsonBean;

public class KeyValueRecord extends JsonBean {
    public String key;
    public String value;
    public String type;
    public String device_id;
    public String user_id;
    public String app_id;
    public String uri;
    public String ctime;
}
