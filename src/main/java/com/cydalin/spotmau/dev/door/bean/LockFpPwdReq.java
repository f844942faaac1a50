/*
 * Fingerprint password creation request: fp_id defaults to 1, valid() always returns 0, and
 * newResPayload supplies a LockAddUserResPayload.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 创建指纹密码请求
 **/

public class LockFpPwdReq extends com.cydalin.common.json.JsonPayload {

    public int fp_id = 1;
    public int timeout;// 生效时间
    public String pwd; // 用户设置的指纹密码

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public com.cydalin.common.json.JsonResult newResPayload() {
        return new LockAddUserResPayload();
    }
}
