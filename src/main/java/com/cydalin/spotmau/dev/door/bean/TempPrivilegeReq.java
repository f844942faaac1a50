/*
 * Request that creates temporary privileges on one device, listed in privileges; newResPayload
 * returns null, and toString prints the list through each entry's toString.
 */
package com.cydalin.spotmau.dev.door.bean;

import java.util.ArrayList;

/**
 * 创建临时权限请求体
 **/
public class TempPrivilegeReq extends com.cydalin.common.json.JsonPayload {

    /**
     * 设备id
     */
    public String device_id;

    public ArrayList<TempPrivilegeInfo> privileges;


    @Override
    public com.cydalin.common.json.JsonResult newResPayload() {
        return null;
    }

    @Override
    public String toString() {
        return "DlockPrivilegeTempReq{" +
                "device_id='" + device_id + '\'' +
                ", privileges=" + privileges +
                '}';
    }
}
