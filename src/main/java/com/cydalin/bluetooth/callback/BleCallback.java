/*
 * Reports either a result code with typed data, or a failure for a packet index.
 */
package com.cydalin.bluetooth.callback;

public interface BleCallback<D> {

    void onResult(int errorCode, D data);

    void onFailure(int packetIndex, int errorCode, String errorMessage);
}
