/*
 * Reply to an app upgrade check, carrying the version info in result.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.json.JsonResponse;

public class AppUpgradeResponse extends JsonResponse {

    public VersionInfo result;
}
