/*
 * Result carrying the created user_id and fp_id; the password requests in this package return it
 * from newResPayload.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 添加用户响应
 */
@Deprecated
public class LockAddUserResPayload extends com.cydalin.common.json.JsonResult {
    //创建的用户id
    public int user_id;
    //创建的指纹id
    public int fp_id;


    @Override
    public String toString() {
        return  "DlockAddUserResPayload{" +
                "user_id=" + user_id +
                "fp_id=" + fp_id +
                '}';
    }
}
