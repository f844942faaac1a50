/*
 * Request holding only the caller's token, paired with FamilyApplyListRes through newResPayload.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseReq;
import com.cydalin.common.json.ResPayload;

/**
 * 申请列表数据请求参数
 */
public class FamilyApplyListReq extends BaseReq {
	/**
	 * Private and set only in the constructor, so the token is fixed for the life of the request.
	 */
	private String user_token;
	public FamilyApplyListReq(String user_token) {
		this.user_token = user_token;
	}
	@Override
	public ResPayload newResPayload() {
		return new FamilyApplyListRes();
	}

}
