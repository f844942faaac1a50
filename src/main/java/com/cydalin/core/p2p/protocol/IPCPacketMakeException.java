/*
 * Checked exception thrown when building packet bytes fails.
 */
package com.cydalin.core.p2p.protocol;

public class IPCPacketMakeException extends Exception {

    public IPCPacketMakeException(String message) {
        super(message);
    }
}
