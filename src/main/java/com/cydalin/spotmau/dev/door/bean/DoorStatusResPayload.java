/*
 * Door lock status response holding the switch state, signal strength, security state and battery
 * level as ints.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonResult;

/**
 *  智能门锁 里面存储 电池信息，门锁开关信息，门锁接收信号信息，门锁状态
 */
public class DoorStatusResPayload extends JsonResult {
    /** 开关锁状态 */
    public int switch_state;
    /** 设备信号强度 */
    public int signal;
    /** 设/布防状态 */
    public int security;
    /** 电池电量*/
    public int battery;


    public final static int SECURITY_OFF = 1;
    public final static int SECURITY_ON = 2;

    /**
     * True only for SECURITY_ON, which is 2; SECURITY_OFF (1), the default 0 and any other value
     * all give false.
     */
    public boolean isSecurityOn(){
        return security == SECURITY_ON;
    }

    @Override
    public String toString() {
        return "DoorStatusResPayload [switch_state=" + switch_state
                + ", signal=" + signal + ", security=" + security
                + ", battery=" + battery +"]";
    }

}
