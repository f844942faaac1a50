/*
 * Request body for the protected-info query; params lists the field names wanted, and replies
 * parse as CurtainInfoRes.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.user.bean.BaseUserReq;

/**
 * 获取窗帘信息(查询窗帘类型)
 */
public class GetProtectedInfoReq extends BaseUserReq {

	public String device_id;
	public String[] params;

	@Override
	public JsonResult newResPayload() {
		return new CurtainInfoRes();
	}
}
