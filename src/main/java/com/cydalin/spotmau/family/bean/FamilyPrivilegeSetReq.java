/*
 * Request that sets one privilege value on a device: privilege_id names the privilege,
 * LOCK_PRIVILEGE_ID is the one constant given for it, and value is OPEN (1) or CLOSE (0).
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.ReqPayload;
import com.cydalin.common.json.ResPayload;

/**
 * 设置准入成员锁的特权
 */
public class FamilyPrivilegeSetReq extends ReqPayload {
    public static final int OPEN = 1;
    public static final int CLOSE = 0;
    public static final String LOCK_PRIVILEGE_ID = "remote_unlock";

    public String device_id;//门锁唯一标识
    public int value;
    public String privilege_id;

    @Override
    public ResPayload newResPayload() {
        return new ResPayload();
    }
}
