/*
 * Request for a home's invites by token and home id; valid() returns 0 unconditionally and
 * newResPayload pairs it with FamilyInviteInfoListRes.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.ReqPayload;
import com.cydalin.common.json.ResPayload;

public class FamilyInviteInfoReq extends ReqPayload {

    @Override
    public ResPayload newResPayload() {
        return new FamilyInviteInfoListRes();
    }

    @Override
    public int valid() {
        return 0;
    }

    public String user_token;
    public int home_id;

    public FamilyInviteInfoReq(String user_token, int home_id) {
        this.user_token = user_token;
        this.home_id = home_id;
    }
}
