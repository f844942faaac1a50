/*
 * Declares a single callback that receives a CoapMessage through onMessagePacket.
 */
package com.cydalin.spotmau.coredev.coap.interfaces;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;

public interface PacketOutListener {
    void onMessagePacket(CoapMessage msg);
}
