/*
 * Callback that receives a byte buffer with an offset, an info byte array and a size.
 */
package com.cydalin.spotmau.dev.ipc.listener;

public interface BufferListener {
    void onBuffer(byte[] data, int offset, byte[] info, int size);
}
