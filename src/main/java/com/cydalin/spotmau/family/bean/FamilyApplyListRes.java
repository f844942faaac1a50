/*
 * Response holding a list of FamilyApply entries next to the inherited status and msg, and
 * toString prints all three.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseRes;

import java.util.List;

/**
 * 申请处理列表返回参数
 */
public class FamilyApplyListRes extends BaseRes {
    public List<FamilyApply> result;

    @Override
    public String toString() {
        return "FamilyApplyInfoRes [status=" + status + ", msg=" + msg
                + ", result=" + result + "]";
    }
}
