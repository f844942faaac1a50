/*
 * Base for control bodies; it adds nothing to PacketBody.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPCtrlBody extends PacketBody{

			
}
