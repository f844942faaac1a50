/*
 * Request that sends a home's editable fields with the caller's token; newResPayload returns a
 * FamilyInfoSingleRes, the single-family response.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseReq;
import com.cydalin.common.json.ResPayload;

import java.util.List;

public class FamilyInfoSaveReq extends BaseReq {
	public String user_token;
	public int home_id;
    public String image;
	public String name;
	public String desc;
    public String device_id;

    public List<String> params;

	@Override
	public ResPayload newResPayload() {
        return new FamilyInfoSingleRes();
	}
}
