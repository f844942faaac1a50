/*
 * Contract for messages that encode to bytes and decode from a slice.
 */
package com.cydalin.core.gpb.jni;

public interface ProtobufMessage {
    void decodeProtobuf(byte[] data, int offs, int length) throws ProtobufException;

    byte[] encodeProtobuf() throws ProtobufException;
}
