/*
 * Request wrapper whose getGsonableObject hands back req instead of this object, with a plain
 * JsonResult as its response and valid returning 0.
 */
package com.cydalin.spotmau.dev.payload;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 通用请求载体
 */
public class GenericRequest extends JsonPayload {
	public Object req;
	
	@Override
	public JsonResult newResPayload() {
		return new JsonResult();
	}

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public Object getGsonableObject() {
		return req;
	}

}
