package com.cydalin.spotmau.coredev.coap.interfaces;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;

public interface PacketErrorListener {
    /**
     * Receives the message itself, not an exception, so the failure detail must come from the
     * message fields.
     */
    void onPacketError(CoapMessage msg);
}
