/*
 * Declares a single callback that receives a CoapMessage through onEventPacket.
 */
package com.cydalin.spotmau.coredev.coap.interfaces;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;

public interface PacketInListener {
    void onEventPacket(CoapMessage msg);
}
