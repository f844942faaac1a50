/*
 * Request body that carries the operating system version, the app identifier and the app version.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;

public class AppInfoReq extends JsonRequest {
    public String os_version;
    public String app_id;
    public String version;

}
