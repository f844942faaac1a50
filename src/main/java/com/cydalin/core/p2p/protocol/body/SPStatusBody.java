/*
 * Base media body with an online byte, a key-frame byte, a timestamp, a codec and a payload.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPStatusBody extends PacketBody {

    public byte online;//在线状态
    public byte key;//关键帧
    public long timeStamp;
    public byte codecId;
    public byte[] payload;

    public boolean isKeyValid() {
        // Only the exact value 1 counts, so a key of 2 or -1 reads as not a key frame.
        return key == 0x1;
    }

    @Override
    public String toString() {
        return "VB{" +
                "online=" + online +
                ", key=" + key +
                ", t=" + timeStamp +
                '}';
    }
}
