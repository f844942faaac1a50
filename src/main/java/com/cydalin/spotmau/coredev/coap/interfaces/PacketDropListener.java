/*
 * Declares a single callback that receives a CoapMessage through onOnlinePacket.
 */
package com.cydalin.spotmau.coredev.coap.interfaces;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;

public interface PacketDropListener {
    void onOnlinePacket(CoapMessage msg);
}
