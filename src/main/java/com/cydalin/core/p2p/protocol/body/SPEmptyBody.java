/*
 * Adds no members to PacketBody; subclasses decide the byte format.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPEmptyBody extends PacketBody {


}
