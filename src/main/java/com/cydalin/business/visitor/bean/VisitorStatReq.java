/*
 * Request payload for visitor statistics of one device between a start and end time; newResPayload
 * pairs it with VisitorStatRes.
 */
package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.JsonResult;
import com.cydalin.common.json.ReqPayload;

public class VisitorStatReq extends ReqPayload {

    public String device_id;
    public String user_token;
    public String start_time;
    public String end_time;
    public int only_cloud;

    @Override
    public JsonResult newResPayload() {
        return new VisitorStatRes();
    }
}
