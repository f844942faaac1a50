/*
 * Request holding a token and a home id, both set once in the constructor; newResPayload pairs it
 * with FamilyDeviceListRes.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseReq;
import com.cydalin.common.json.ResPayload;

public class FamilyDeviceListReq extends BaseReq {
	private String user_token;
	private int home_id;

	public FamilyDeviceListReq(String user_token, int home_id) {
		this.user_token = user_token;
		this.home_id = home_id;
	}
	
	@Override
	public ResPayload newResPayload() {
		return new FamilyDeviceListRes();
	}

}
