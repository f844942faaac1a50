/*
 * Request body for an app upgrade check, paired through newResPayload with a fresh
 * AppUpgradeResponse as its reply type.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class AppUpgradeRequest extends JsonRequest {

    public String current_version;
    public String label;
    public int mode;
    public String app_id;
    public int is_test ; // （测试模式，传 1）(选填)

    @Override
    public JsonResult newResPayload() {
        return new AppUpgradeResponse();
    }


}
