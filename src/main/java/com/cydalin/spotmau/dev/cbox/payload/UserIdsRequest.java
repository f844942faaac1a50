/*
 * Request payload with a list of integer user ids and a message string; it expects a plain
 * JsonResult back and returns 0 from valid.
 */
package com.cydalin.spotmau.dev.cbox.payload;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.List;

/**
 * 带用户ID列表的消息请求
 */
public class UserIdsRequest extends JsonPayload{
	public List<Integer> user_ids;
	public String msg;

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public JsonResult newResPayload() {
		return new JsonResult();
	}
}
