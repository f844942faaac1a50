/*
 * Base body whose only added field is a raw payload array.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPPayloadBody extends PacketBody{
    //@formatter:off

    public byte[] payload;
    //@formatter:on
}
