/*
 * Response holding a list of FamilyInviteInfo entries. It is built on ResPayload directly, not on
 * BaseRes like most list responses here, and toString prints status, msg and the list.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.ResPayload;

import java.util.ArrayList;

/**
 * status and msg, which toString prints, come from ResPayload.
 */
public class FamilyInviteInfoListRes extends ResPayload {
    public ArrayList<FamilyInviteInfo> result;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FamilyInviteInfoResPayload{");
        sb.append("status=").append(status);
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", result=").append(result);
        sb.append('}');
        return sb.toString();
    }
}
