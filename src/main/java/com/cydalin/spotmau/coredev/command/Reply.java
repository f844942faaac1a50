/*
 * Holds one reply to a command, matched to its command by messageId. errorCode 200 means success;
 * payload wraps the raw reply bytes, and CommandSender may replace it with a parsed object.
 */
package com.cydalin.spotmau.coredev.command;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.AdapterType;

/**
 * 命令执行回复
 */
public class Reply {
	public String id,uq;
	public String uri;
	public int messageId;
	public int errorCode;
	public boolean isResponse = true;	//回应还是query?
	public AdapterType type=AdapterType.None;
	public JsonResult payload;//回复数据
	
	public Reply(int err, int mid) {
		this(err, mid, null);
	}
	
	public Reply(int err, int mid, String id) {
		this(err, mid, id, null);
	}
	
	/**
	 * The payload is never null after construction, even when data is null, so callers only need
	 * to check rawData.
	 */
	public Reply(int err, int mid, String id, byte[] data) {
		super();
		this.errorCode = err;
		this.id = id;
		this.messageId = mid;
		JsonResult odt = new JsonResult();
		odt.rawData = data;
		payload = odt;
	}
	
	public boolean isSuccess() {
		return errorCode == 200;
	}
	
	@Override
	public String toString() {
		return "Reply{err=" + errorCode + ", mid=" + messageId + ", id='" + id
				+ "', uri='" + uri + "', uq='" + uq + "', isRes=" + isResponse + ", type=" + type + "}";
	}
}
