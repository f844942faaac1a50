/*
 * Receives connection lifecycle events: connected, ready, error with code and message, and
 * disconnected.
 */
package com.cydalin.bluetooth.callback;

public interface ConnectionListener {

    void onConnected();

    void onReady();

    void onError(int errorCode, String errorMessage);

    void onDisconnected();
}
