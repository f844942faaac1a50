/*
 * Privilege list result: result holds DlockUserPrivilegeInfo entries alongside status and msg, and
 * toString prints all three.
 */
package com.cydalin.spotmau.dev.door.bean;

import java.util.ArrayList;

/**
 * 获得权限列表v4
 **/
public class PrivilegeListResPayload extends com.cydalin.common.json.JsonResult {
    public int status;
    public String msg;
    public ArrayList<DlockUserPrivilegeInfo> result;

    @Override
    public String toString() {
        return "DlockPrivilegeRes{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}
