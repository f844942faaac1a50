/*
 * Unlock event recording how the lock was opened, a fingerprint number or encrypted password
 * index, the user id and a timestamp.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.spotmau.coredev.coap.message.EventPayload;

/**
 * 门锁事件-开锁
 *
 */
public class UnlockingEventPayload extends EventPayload {
    /**
     * mode is a plain int with no check, so a value outside these four constants is kept as
     * received.
     */
    public final static int MODE_UNLOCK_FINGER_PRINT = 1;
    public final static int MODE_UNLOCK_PASSWORD = 2;
    public final static int MODE_UNLOCK_KEY = 3;
    public final static int MODE_UNLOCK_IC = 4;
    /* 开锁模式 指纹-1 密码-2 钥匙-3 IC卡-4 */
    public int mode;
    /** 指纹编号或加密密码索引*/
    public int key;
    /** 用户ID*/
    public int user_id;
    /** 时间戳*/
    public int ctime;

    @Override
    public String toString() {
        return "UnlockingEventPayload{" +
                "mode=" + mode +
                ", key=" + key +
                ", user_id=" + user_id +
                ", ctime=" + ctime +
                '}';
    }
}
