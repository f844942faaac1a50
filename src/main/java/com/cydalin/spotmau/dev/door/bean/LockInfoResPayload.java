/*
 * Lock information result holding two int fields, dsn and pid.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 智能门锁信息
 **/
public class LockInfoResPayload extends com.cydalin.common.json.JsonResult {
    public int dsn;
    public int pid;
}
