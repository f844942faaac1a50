/*
 * Request naming a home by id with the caller's token, both fixed at construction; newResPayload
 * pairs it with FamilyMemberListRes.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseReq;
import com.cydalin.common.json.ResPayload;

public class FamilyMemberListReq extends BaseReq {
	private String user_token;
	private int home_id;
	public FamilyMemberListReq(String user_token, int home_id) {
		this.user_token = user_token;
		this.home_id = home_id;
	}
	@Override
	public ResPayload newResPayload() {
		return new FamilyMemberListRes();
	}

}
