package com.cydalin.spotmau.coredev.coap.interfaces;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;

public interface PacketErrorListener {
    /**
     * Receives the state or attribute report message itself; its detail comes from the message
     * fields.
     */
    void onStatePacket(CoapMessage msg);
}
