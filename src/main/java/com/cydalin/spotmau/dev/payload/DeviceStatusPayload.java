/*
 * Device status result: four int fields, two string fields, and no methods of its own.
 */
package com.cydalin.spotmau.dev.payload;

import com.cydalin.common.json.JsonResult;

/**
 * 设备状态
 */
public class DeviceStatusPayload extends JsonResult {

	public int lst;

	public int ust;

	public int sgn;

	public int pwv;

	public String dxv;
	
	public String ver;


}
