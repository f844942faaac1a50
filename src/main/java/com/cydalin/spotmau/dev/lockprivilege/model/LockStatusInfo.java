/*
 * Device status payload for a door lock, with short-named fields and int constants for their
 * values. Several constants share the value 1, so compare each field only against the constant
 * meant for it, for example ls against LOCK_STATE_OPEN and elws against LOCK_BATTERY_LOW.
 */
package com.cydalin.spotmau.dev.lockprivilege.model;

import com.cydalin.spotmau.dev.payload.DeviceStatusPayload;

/**
 * 门锁的相关状态
 */

public class LockStatusInfo extends DeviceStatusPayload {
    /**闭锁*/
    public static final int LOCK_STATE_CLOSE = 0;
    /**开锁*/
    public static final int LOCK_STATE_OPEN = 1;
    /**长开锁*/
    public static final int LOCK_STATE_ALWAYS_OPEN = 1;
    /**低电量报警*/
    public static final int LOCK_BATTERY_LOW = 1;
    /**冻结*/
    public static final int LOCK_FREEZED = 1;
    /**开启了远程开锁*/
    public static final int LOCK_REMOTE_UNLOCK_ENABLE = 1;
    /**关闭了密码防撬*/
    public static final int LOCK_THREAT_PWD_DISABLE = 0;
    /**开启了密码防撬*/
    public static final int LOCK_THREAT_PWD_ENABLE = 1;
    public long st;
    /**锁状态，0：闭锁；1：开锁 **/
    public int ls;
    /**电量低报警，1：有报警；0：无报警**/
    public int elws;
    /**密码认证错误报警 {@link #freeze}*/
    public int pvrws;
    /**冻结(状态) **/
    public int freeze;
    /**门锁故障状态**/
    public int fs;
    /**锁舌状态，0 关锁，1开锁 */
    public int mls;
    public long sst;
    public String sn;
    /**门锁运行时间*/
    public long rt;

}
