/*
 * Password creation request with a timeout; valid() always returns 0 and newResPayload supplies a
 * LockAddUserResPayload.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 创建密码请求
 **/

public class LockPwdReq extends com.cydalin.common.json.JsonPayload {
    public int timeout;// 生效时间
    public String pwd; // 用户设置的密码

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public com.cydalin.common.json.JsonResult newResPayload() {
        return new LockAddUserResPayload();
    }
}
