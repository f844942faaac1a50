/*
 * Runs delayed retries for pending requests on an Android Handler. A message with what 1 carries a
 * request key and fires after the given timeout; the RequestContext stored under that key in
 * CtrlsCb is then resent through the owning GpbLibManager until its retry limit is reached, after
 * which its callback gets code 1000 and the entry is removed. A message with what 2 stops the
 * login thread if the owner is not yet logged in.
 */
package com.cydalin.spotmau.coredev.gpb.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.CtrlsCb;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RetryHandler extends Handler {

    public static final String TAG = "gpb$" + RetryHandler.class.getSimpleName();

    /**
     * Held weakly so that queued delayed messages do not keep the manager alive.
     */
    private WeakReference<GpbLibManager> owner;

    private List<Object> pendingKeys = new ArrayList<>();

    public RetryHandler(GpbLibManager owner) {
        this.owner = new WeakReference<GpbLibManager>(owner);
    }

    /**
     * 添加重试机制
     */
    public void scheduleRetry(String key, long timeout) {

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = key;
        sendMessageDelayed(msg, timeout);
        pendingKeys.add(key);
    }

    public void cancelRetry(String key) {

        int indexOf = pendingKeys.indexOf(key);
        if (indexOf != -1) {
            // removeMessages matches obj by identity, so the stored instance, which is the one
            // placed in msg.obj, is passed rather than the caller's string.
            removeMessages(1, pendingKeys.remove(indexOf));
        }
    }

    public void cancelAll() {
        removeCallbacksAndMessages(null);
        pendingKeys.clear();
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg == null) {
            return;
        }

        if (msg.what == 1) {
            // 重试
            removePendingKey(msg.obj);
            String key = msg.obj == null ? null : msg.obj.toString();
            if (!TextUtils.isEmpty(key)) {
                retryKey(key);
            }

        } else if (msg.what == 2) {
            // 如果还没有登录，则中断登录线程
            if (!owner.get().isLogined()) {
                owner.get().stopLoginThread();
            }
        }
    }

    private void retryKey(String key) {
        RequestContext cache = CtrlsCb.getInstance().get(key);
        if (cache != null) {
            if (isRetryable(cache)) {
                // 执行重试：
                cache.getRetryCount().addAndGet(1);

                try {
                    Logs.debug(TAG, "cache is timeout and retry key=" + key
                            + ",retryTimes=" + cache.getRetryCount().get());

                    owner.get().sendMessageWithCallback(cache.getMessage(), cache.getConfig(), null);
                } catch (Exception e) {

                    Logs.error(TAG, "resend message error=" + e.toString());
                    if (cache.getCallback() != null) {
                        cache.getCallback().onResult(null, 1000, "clear cache timeout!");
                    }
                    CtrlsCb.getInstance().remove(key);
                }

            } else {
                Logs.error(TAG, "cache is timeout!!!");

                if (cache.getCallback() != null) {
                    cache.getCallback().onResult(null
                            , 1000
                            , "clear cache timeout!");
                }

                // remove
                CtrlsCb.getInstance().remove(key);
            }
        }
    }

    /**
     * Compares by identity to drop exactly the entry whose instance was attached to the fired
     * message.
     */
    private void removePendingKey(Object key) {
        for (int i = 0; i < pendingKeys.size(); i++) {
            if (pendingKeys.get(i) == key) {
                pendingKeys.remove(i);
                return;
            }
        }
    }

    /**
     * The count is checked before it is incremented. With getRetries() of 2, the first two
     * timeouts resend the message (count becomes 1, then 2), and the third timeout fails with 2 <
     * 2 and ends in the timeout callback.
     */
    private boolean isRetryable(RequestContext cache) {

        return (cache != null
                && cache.getConfig() != null
                && cache.getRetryCount().get() < cache.getConfig().getRetries()
                && cache.getMessage() != null);
    }
}
