/*
 * Result of a lock-side user id lookup: status and msg sit beside a nested LockUserId, and
 * toString prints only result.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 锁端用户Id响应
 **/
public class LockUserIdResPayload extends com.cydalin.common.json.JsonResult {
    public LockUserId result;
    public int status;
    public String msg;

    @Override
    public String toString() {
        return "DLocklockUserIdResPayload{" +
                "result=" + result +
                '}';
    }

    /**
     * Wraps the single lock_user_id value.
     */
    public static class LockUserId {
        public int lock_user_id; //锁端用户id

        @Override
        public String toString() {
            return "LockUserId{" +
                    "lock_user_id=" + lock_user_id +
                    '}';
        }
    }
}
