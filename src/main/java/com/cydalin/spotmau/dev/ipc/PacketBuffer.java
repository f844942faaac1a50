/*
 * Holds a fixed-size byte array and an index that starts at -1.
 */
package com.cydalin.spotmau.dev.ipc;

public class PacketBuffer {

    public byte[] data;
    public int index = -1;

    public PacketBuffer(int dataSize) {
        this.data = new byte[dataSize];
        this.index = -1;
    }

}
