/*
 * Response carrying a status code, a message and a list of DlockUserInfo; toString prints each
 * entry through DlockUserInfo.toString, or "null" if the list is absent.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;

/**
 * 门锁用户信息
 */
public class DlockUserInfoResPayload extends JsonResult {
    public int status;
    public String msg;
    public ArrayList<DlockUserInfo> result;

    @Override
    public String toString() {
        return "DlockUserInfoResPayload{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}
