/*
 * Request body describing this device's push registration: the token, the push provider, the
 * device type, develop_ident and a version.
 */
package com.cydalin.business.h.request;

import com.cydalin.common.json.JsonModel;

public class DeviceTokenRequest extends JsonModel {
    public String device_token;
    public String platform;
    public String push_platform;
    public String device_type;
    public String develop_ident;
    public String version;

    public DeviceTokenRequest(String device_token, String push_platform, String device_type, String develop_ident, String version) {
        // Always "android", because the constructor takes no platform argument.
        this.platform = "android";
        this.device_token = device_token;
        this.push_platform = push_platform;
        this.device_type = device_type;
        this.develop_ident = develop_ident;
        this.version = version;
    }
}
