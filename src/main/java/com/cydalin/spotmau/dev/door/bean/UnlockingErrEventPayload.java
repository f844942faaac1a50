/*
 * Failed-unlock event with a timestamp and an error code; the ERR_ constants give codes 1 to 5 for
 * wrong password, blacklist, no remote permission, expired user and the single or double user
 * limit.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.spotmau.coredev.coap.message.EventPayload;

/**
 * 门锁事件-开锁失败
 */
public class UnlockingErrEventPayload extends EventPayload {
    /* 发生时间戳 */
    public int ctime;
    /** 错误码 */
    public int code;

    /** 密码错误*/
    public final static int ERR_PWD = 1;

    /** 黑名单*/
    public final static int ERR_BLACKLOCK = 2;

    /** 没有远程权限*/
    public final static int ERR_NOTREMOTE = 3;

    /** 用户过期*/
    public final static int ERR_EXPIRED = 4;

    /** 单双用户限制*/
    public final static int ERR_DISABLE = 5;

    @Override
    public String toString() {
        return "UnlockingErrEventPayload{" +
                "ctime=" + ctime +
                ", code=" + code +
                '}';
    }
}
