/*
 * Request holding only the caller's token, fixed at construction; newResPayload pairs it with
 * UserInvitesRes.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseReq;
import com.cydalin.common.json.ResPayload;

public class UserInvitesReq extends BaseReq {

	private String user_token;

	public UserInvitesReq(String user_token) {
		this.user_token = user_token;
	}
	
	@Override
	public ResPayload newResPayload() {
		return new UserInvitesRes();
	}

}
