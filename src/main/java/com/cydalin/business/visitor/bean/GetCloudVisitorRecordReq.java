/*
 * Request payload for a list of cloud visitor records, filtered by device, event type codes, face
 * user and stranger ids, a start and end time and a cloud-only flag, with time_point, compare and
 * limit bounding the list. newResPayload returns a fresh GetCloudVisitorRecordRes, the type the
 * reply is tied to.
 */
package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.JsonResult;
import com.cydalin.common.json.ReqPayload;

import java.util.List;

public class GetCloudVisitorRecordReq extends ReqPayload {


    public static final String NEW = "new";
    public static final String OLD = "old";

    public String device_id;
    public String user_token;
    public String time_point;
    public String compare;
    /**
     * Boxed Integer fields stay null when unset, so an absent limit or only_cloud stays distinct
     * from 0, unlike the int only_cloud in VisitorStatReq.
     */
    public Integer limit;
    public List<Integer> types;
    public List<Integer> face_user_ids;
    public List<Integer> stranger_face_ids;
    public List<Integer> stranger_category_ids;
    public String start_time;
    public String end_time;
    public Integer only_cloud;

    @Override
    public String toString() {
        return "GetCloudVisitorRecordReq{" +
                "device_id='" + device_id + '\'' +
                ", user_token='" + user_token + '\'' +
                ", time_point='" + time_point + '\'' +
                ", compare='" + compare + '\'' +
                ", limit=" + limit +
                ", types=" + types +
                ", face_user_ids=" + face_user_ids +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", only_cloud=" + only_cloud +
                '}';
    }

    @Override
    public JsonResult newResPayload() {
        return new GetCloudVisitorRecordRes();
    }
}
