/*
 * Request carrying a token, a home id and an invite id, all set by the constructor. valid()
 * returns 0 unconditionally, and the response is a bare ResPayload with no typed result.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.ReqPayload;
import com.cydalin.common.json.ResPayload;

public class FamilyInviteActionReq extends ReqPayload {

	public String user_token;
	public int home_id;
	public int invite_id;
	
	public FamilyInviteActionReq(String user_token, int home_id, int invite_id) {
		this.user_token = user_token;
		this.home_id = home_id;
		this.invite_id = invite_id;
	}
	
	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

}
