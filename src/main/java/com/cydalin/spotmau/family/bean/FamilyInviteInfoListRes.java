package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.ResPayload;

import java.util.ArrayList;

/**
 * This extends ResPayload rather than BaseRes, so it declares its own status and msg, which
 * toString prints.
 */
public class FamilyInviteInfoListRes extends ResPayload {
    public int status;
    public String msg;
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
