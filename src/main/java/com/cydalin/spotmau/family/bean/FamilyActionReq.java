/*
 * One request bag shared by several family edit actions: the action string travels with whichever
 * optional fields apply. The ids are boxed Integers, so an unused one stays null instead of
 * defaulting to 0 the way an int field would.
 */
package com.cydalin.spotmau.family.bean;

import android.support.v4.util.ArrayMap;

import com.cydalin.common.json.BaseReq;

import java.util.List;

/**
 * 编辑家庭
 */
public class FamilyActionReq extends BaseReq {
    public String user_token;
    public Integer grant_user_id;
    public Integer del_user_id;
    public Integer user_id;
    public Integer home_id;
    public String action;
    public String name;
    public String desc;
    public String image;
    public Integer black_user_id;
    public Integer status;
    public String home_name;
    public String device_name;
    public String device_id;
    public List<MdbLockInfo> mdb_lock_map;
    public ArrayMap<String, Object> callback_params;

}
