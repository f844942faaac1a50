/*
 * Request payload naming a device, the user token and the ids of the records to delete; toString
 * prints every field, the token included.
 */
package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.ReqPayload;

import java.util.List;

public class DelRecordsReq extends ReqPayload {

    public String device_id;
    public String user_token;
    public List<String> record_ids;

    @Override
    public String toString() {
        return "DelRecordsReq{" +
                "device_id='" + device_id + '\'' +
                ", user_token='" + user_token + '\'' +
                ", record_ids=" + record_ids +
                '}';
    }
}
