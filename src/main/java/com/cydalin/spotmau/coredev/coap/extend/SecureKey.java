/*
 * Holds one device's dynamic key with its lifetime and a status of None, Acquiring, Valid or
 * Expired. setKey with a value marks the key Valid and stamps when it arrived. startAcquire marks
 * Acquiring while a request is outstanding. refreshStatus recomputes None, Valid or Expired from
 * the timestamps but leaves Acquiring alone. Times come from SystemClock.elapsedRealtime, so
 * wall-clock changes do not affect them.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import android.os.SystemClock;
import android.text.TextUtils;

/**
 * 存储密令(动态密码)信息，安全码
 * 获取动态密令控制发送请求，该类不控制获取动作
 */

public class SecureKey {

    private String key;
    private short ttl = 7200;           // key的有效时长 2小时， 即7200秒
    private KeyStatus status = KeyStatus.None;
    private long acquireTime = -1;      // 发送获取密令时间
    private long keyTime = -1;          // 收到key的时间

    public final String ownerId;


    public SecureKey(String devId, String key, short ttl) {
        // setKey runs before ttl is assigned; a blank key leaves the initial None status
        // untouched.
        setKey(key);
        this.ownerId = devId;
        this.ttl = ttl;
    }

    public SecureKey(String devId) {
        this(devId, null, (short) 7200);
    }

    /**
     * 检查key是否过期
     *
     * @return true 过期|false 未过期
     */
    public synchronized boolean isExpired() {
        // Expiry comes 5 s early. With ttl 7200, the limit is 7200*1000-5000 = 7,195,000 ms after
        // keyTime. With no key yet (keyTime -1), the key counts as expired.
        return keyTime < 0 || (SystemClock.elapsedRealtime() - keyTime) >= (ttl * 1000 - 5000); // 加5s的冗余
    }

    public synchronized void setKey(String key) {
        if (TextUtils.isEmpty(key)) {
            if (!KeyStatus.None.equals(status)) {
                this.key = null;
                keyTime = -1;
                acquireTime = -1;
                setStatus(KeyStatus.None);
            }
        } else {
            this.key = key;
            keyTime = SystemClock.elapsedRealtime();
            acquireTime = -1;
            setStatus(KeyStatus.Valid);
        }
    }

    public synchronized String getKey() {
        return key;
    }

    public void setTtl(short ttl) {
        this.ttl = ttl;
    }

    public synchronized KeyStatus getStatus() {
        refreshStatus();
        return status;
    }

    public synchronized KeyStatus peekStatus() {
            return status;
    }

    /**
     * 刷新状态
     * 获取中的状态不改变
     */
    public synchronized void refreshStatus() {
        if (KeyStatus.Acquiring.equals(status)) {
            return;
        } else if (keyTime < 0) {
            setStatus(KeyStatus.None);
        } else {
            if (isExpired()) {
                setStatus(KeyStatus.Expired);
            } else {
                setStatus(KeyStatus.Valid);
            }
        }
    }

    public synchronized void startAcquire() {
        // Reads the stored status without refreshing it, so a key still marked Valid is not
        // requested again.
        if (KeyStatus.Valid.equals(status)) return;
        setStatus(KeyStatus.Acquiring);
        markAcquireTime();
    }

    public synchronized void cancelAcquire() {
        // Only an outstanding acquire is cancelled; every other status is kept.
        if (KeyStatus.Acquiring.equals(status)) {
            setStatus(KeyStatus.None);
        }
    }


    public synchronized long getAcquireTime() {
        return acquireTime;
    }

    private synchronized void setStatus(KeyStatus status) {
        this.status = status;
    }

    private synchronized void markAcquireTime() {
        acquireTime = SystemClock.elapsedRealtime();
    }

    public enum KeyStatus {
        Valid,          // 有效
        None,           // 无效
        Expired,        // 过期
        Acquiring       // 获取中
    }

}
