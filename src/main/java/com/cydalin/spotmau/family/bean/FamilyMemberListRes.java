/*
 * Response carrying the home's FamilyMemberInfo list next to the inherited status and msg, and
 * toString prints all three.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseRes;

import java.util.ArrayList;

public class FamilyMemberListRes extends BaseRes {

    public ArrayList<FamilyMemberInfo> result;

    @Override
    public String toString() {
        return "FamilyUserInfoRes [status=" + status + ", msg=" + msg
                + ", result=" + result + "]";
    }

}
