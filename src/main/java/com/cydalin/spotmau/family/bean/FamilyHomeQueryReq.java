/*
 * Request naming a home by id together with the caller's token, both fixed at construction;
 * newResPayload yields a FamilyHomeQueryRes.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseReq;
import com.cydalin.common.json.ResPayload;

/**
 * 家庭信息查询请求参数
 */
public class FamilyHomeQueryReq extends BaseReq {
	private String user_token;
	private int home_id;
	public FamilyHomeQueryReq(String user_token, int home_id) {
		this.user_token = user_token;
		this.home_id = home_id;
	}
	@Override
	public ResPayload newResPayload() {
		return new FamilyHomeQueryRes();
	}

}
