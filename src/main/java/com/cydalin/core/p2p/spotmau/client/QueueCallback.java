/*
 * Notified on the receive queue's thread when that queue starts and when it stops.
 */
package com.cydalin.core.p2p.spotmau.client;

public interface QueueCallback {

    void onQueueStart();

    void onQueueEnd();

}
