/*
 * Base body holding seek parameters: an offset, a timestamp, and type and flags bytes.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPSeekBody extends PacketBody{
    //@formatter:off

    public long offset;
    public long timestamp;
    public byte type;
    public byte flags;
    //@formatter:on

}
