/*
 * Base body pairing a name string with raw payload bytes.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPStringBody extends PacketBody{
    //@formatter:off
    public String name;
    public byte[] payload;
    //@formatter:on
}
