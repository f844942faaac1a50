/*
 * Reports how an asynchronous connect ended: success, or an error code with a message.
 */
package com.cydalin.core.p2p.spotmau.client;

public interface ConnectCallback {
    void onConnected();
    void onConnectFailed(int code, String description);
}
