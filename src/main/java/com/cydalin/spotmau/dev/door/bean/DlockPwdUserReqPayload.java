/*
 * Deprecated request carrying a password and a user id; it expects a plain JsonResult back, and
 * valid returns 0 whatever the fields hold.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * 解析加密密码请求回调
 */
@Deprecated
public class DlockPwdUserReqPayload extends JsonPayload {
    public String pwd;
    public int user_id;

    public DlockPwdUserReqPayload(String pwd, int user_id) {
        this.pwd = pwd;
        this.user_id = user_id;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }

}
