/*
 * Base body with a channel byte and a flag byte, both starting at 0.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPNoopBody extends PacketBody{
    public byte channel;
    public byte flag = 0;
}
