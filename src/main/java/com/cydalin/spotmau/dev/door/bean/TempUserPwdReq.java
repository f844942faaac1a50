/*
 * Temporary user password request with an optional time range, use count and multi-lock flag, all
 * boxed so they can stay null; valid() always returns 0 and newResPayload supplies a plain
 * JsonResult.
 */
package com.cydalin.spotmau.dev.door.bean;

public class TempUserPwdReq extends com.cydalin.common.json.JsonPayload {
    public int user_id;
    public Long start_time;
    public Long end_time;
    public Integer count;
    public String user_pwd; // 用户设置的密码
    public String user_pwd_encry; // 加密后的用户密码
    public String pwd; // 密码
    /**
     * 是否可开启多把锁
     **/
    public Integer unlock_multi_lock;

    @Override
    public com.cydalin.common.json.JsonResult newResPayload() {
        return new com.cydalin.common.json.JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}
