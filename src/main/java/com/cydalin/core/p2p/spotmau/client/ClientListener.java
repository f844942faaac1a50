/*
 * Receives each parsed packet from the session and the reason code once it closes.
 */
package com.cydalin.core.p2p.spotmau.client;

import com.cydalin.core.p2p.protocol.IpcPacket;

public interface ClientListener {

    void onReceive(IpcPacket packet);

    void onClose(int reason);

}
