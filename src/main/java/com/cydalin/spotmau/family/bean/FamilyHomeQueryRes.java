/*
 * Server reply listing join requests to a family: status and msg come from BaseRes, and result
 * holds one HomeApplyInfo per request.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseRes;

import java.util.List;

/**
 * 家庭申请列表返回参数 (reply to FamilyHomeQueryReq)
 */
public class FamilyHomeQueryRes extends BaseRes {
    public List<HomeApplyInfo> result;

    @Override
    public String toString() {
        return "FamilyHomeQueryRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
