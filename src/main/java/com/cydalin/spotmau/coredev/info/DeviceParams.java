/*
 * JsonBean carrying public device_id, user_token and dev_sn strings, plus a TAG constant.
 */
package com.cydalin.spotmau.coredev.info;

import com.cydalin.common.json.JsonBean;

public class DeviceParams extends JsonBean{
	public static final String TAG = "c";
	public String device_id;
	public String user_token;
	public String dev_sn;
}
