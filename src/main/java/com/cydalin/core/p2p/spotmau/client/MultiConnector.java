/*
 * Races several staggered connect attempts to one host and keeps the first session that comes
 * back. connectMulti starts itemNum threads, each waiting index times timeOut/itemNum before
 * calling the native connect, then blocks on a latch. Each reported failure counts the latch down,
 * and a success drains it to zero. onConnectResult is synchronized, so results replace each other
 * only until one is not negative, and successes that arrive after that are closed again.
 */
package com.cydalin.core.p2p.spotmau.client;

import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.jni.P2PClientJni;

import java.util.concurrent.CountDownLatch;

public class MultiConnector {

    private P2PClientJni jni;
    /**
     * Volatile because each attempt thread reads it outside the lock, both before connecting and
     * to skip its attempt.
     */
    private volatile int connectedSessionId = -1;

    public MultiConnector(P2PClientJni jni) {
        this.jni = jni;
    }


    public int connectMulti(final String host, final int timeOut, int itemNum) {
        final CountDownLatch latch = new CountDownLatch(itemNum);
        // itemNum must be positive because it divides timeOut; example: timeOut 8000 and 4 items
        // give starts at 0, 2000, 4000 and 6000 ms, each attempt using the full 8000.
        final int timeInterval = timeOut / itemNum;
        for (int i = 0;i < itemNum;i ++) {
            final int index = i;
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(timeInterval * index);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (connectedSessionId < 0) {
                        int sessionId = jni.connect(host, timeOut);
                        Logs.info("P2P_MUL", "onConnect sessionId " + sessionId);
                        onConnectResult(sessionId,latch);
                    } else {
                        Logs.info("P2P_MUL", "mul connect cancel ");
                    }
                }
            }.start();
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If every attempt fails, this holds the last failure code reported.
        return connectedSessionId;
    }

    private synchronized void onConnectResult(int sessionId, CountDownLatch latch) {
        if (connectedSessionId < 0) {
            connectedSessionId = sessionId;
            if (sessionId > 0) {
                Logs.info("P2P_MUL", "mul connect success");
                drainLatch(latch);
            }
        } else {
            if (sessionId > 0) {
                jni.close(sessionId);
                Logs.info("P2P_MUL", "mul connect cancel close sessionId = " + sessionId);
            }
        }
        // After a success has drained the latch the count is 0, so this is skipped.
        if (latch.getCount() > 0) {
            latch.countDown();
            Logs.info("P2P_MUL", "mul connect fail " + latch.getCount());
        }
    }

    /**
     * Counts the latch down to zero so await in connectMulti returns at once.
     */
    private void drainLatch(CountDownLatch latch) {
        while (latch.getCount() > 0) {
            latch.countDown();
            drainLatch(latch);
        }
    }


}
