package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.BaseReqPayload;
import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;

/**
 * 门锁开锁记录请求
 */
public class DoorlockRecordReqPayload extends BaseReqPayload {
    /**
     * 正序 new
     * 逆序 old
     */
    public static final String TYPE_NEW = "new";
    /**
     * Values for compare: "new" asks for records after time_point, "old" for records before it.
     */
    public static final String TYPE_OLD = "old";

    /**必须参数*/
    public String device_id;
    public String user_token;
    public String time_point;
    /**
     * Unix timestamps, sent as strings.
     */
    public String start_time_slot; //开始时间（UNIX时间戳）
    public String end_time_slot;//结束时间（UNIX时间戳）

    /**非必须参数*/
    public ArrayList<Integer> lock_user_id;//门锁用户id
    public ArrayList<Integer> sp_user_id;//用户id
    public String compare; //new 查询指定时间之后 old 查询指定时间之前
    /**
     * Boxed so it can stay null when no limit is given.
     */
    public Integer limit; //返回的数量
    public String username; //开锁情况搜索

    @Override
    public JsonResult newResPayload() {
        return new DoorlockRecordResPayload();
    }
}
