/*
 * Asks by default for name, channels and name_setting, and newResPayload makes GetSwitcherInfoRes
 * the reply type.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class GetSwitcherInfoReq extends JsonRequest {

	public String device_id;
	
    public String[] params = { "name", "channels", "name_setting" };
	
	@Override
	public JsonResult newResPayload() {
		return new GetSwitcherInfoRes();
	}
}
