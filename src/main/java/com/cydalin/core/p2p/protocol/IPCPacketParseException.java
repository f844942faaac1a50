/*
 * Checked exception thrown when decoding received bytes into a packet fails.
 */
package com.cydalin.core.p2p.protocol;

public class IPCPacketParseException extends Exception {
    public IPCPacketParseException(String message) {
        super(message);
    }
}
