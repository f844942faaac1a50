/*
 * Request body asking whether one device has a newer version, filled in by the constructor and
 * paired through newResPayload with DevNewVersionResponse as its reply type.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class DevNewVersionRequest extends JsonRequest {

    /**
     * Values meant for mode: 0 for an automatic check, 1 for a manual one.
     */
    public static final int MODE_AUTO = 0 ; //自动检查
    public static final int MODE_HAND = 1 ;//手动检查

    public static final String TYPE_CBOX_UPGRADE = "firmware";//Cbox固件升级
    public static final String TYPE_IPC_UPGRADE = "firmware";//IPC固件升级

    public String device_id;
    public String current_version;
    public String label;
    public int mode;
    public int product_id;

    /**
     * Arguments arrive as id, version, product id, label, mode, which is not the field order, so
     * check positions when calling.
     */
    public DevNewVersionRequest(String devId, String currentVersion, int productId, String label, int mode) {
        this.device_id = devId;
        this.current_version = currentVersion;
        this.label = label;
        this.mode = mode;
        this.product_id = productId;
    }

    @Override
    public JsonResult newResPayload() {
        return new DevNewVersionResponse();
    }

    @Override
    public String toString() {
        return "DevNewVersionReq [device_id=" + device_id + ", current_version=" + current_version
                + ", product_id=" + product_id + ", label=" + label + ", mode=" + mode + "]";
    }
}
