/*
 * Server reply holding a list of DeviceLogEntry items, with status and msg inherited from
 * BaseResult; toString prints all three.
 */
package com.cydalin.spotmau.dev.log;

import com.cydalin.common.json.BaseResult;

import java.util.List;

public class DeviceLogRes extends BaseResult {
	private List<DeviceLogEntry> result;

	public List<DeviceLogEntry> getResult() {
		return result;
	}

	public void setResult(List<DeviceLogEntry> result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "DeviceLogRes [status=" + status + ", msg=" + msg + ", result="
				+ result + "]";
	}
	
}
