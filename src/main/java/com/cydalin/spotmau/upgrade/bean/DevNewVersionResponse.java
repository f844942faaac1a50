/*
 * Reply to a device version check, its payload held in result.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.json.JsonResponse;

public class DevNewVersionResponse extends JsonResponse {

    public DevNewVersionResult result;
}
