/*
 * Request to reset a device, with serial number, privilege id, password, wait time and auto-reboot
 * flag; every field is boxed and stays null until set, and the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class ResetReqPayload extends JsonPayload {
    public Integer seri_no;
    /** 权限ID */
    public Integer privil_id;
    /** 密码 */
    public String pwd;
    /** 等待时间 */
    public Integer wait_time;
    /** 是否自动重启 */
    public Integer auto_reboot;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }
}
