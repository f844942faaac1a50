/*
 * Deprecated request carrying a password and a privilege id; its response is a plain JsonResult,
 * and valid returns 0 without checking either field.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 门锁加密密码请求
 */
@Deprecated
public class DlockPwdPrivilegeReqPayload extends JsonPayload {
    public String pwd;
    public int privil_id;

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    public DlockPwdPrivilegeReqPayload(String pwd, int privil_id) {
        this.pwd = pwd;
        this.privil_id = privil_id;
    }


    @Override
    public int valid() {
        return 0;
    }

}
