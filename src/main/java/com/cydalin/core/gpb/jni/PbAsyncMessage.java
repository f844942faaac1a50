/*
 * Pairs a header object with a raw byte body, and hands encoding and decoding of both to native
 * methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbAsyncMessage implements ProtobufMessage {

    public PbAsyncMessageHeader header;
    public byte[] body;

    public PbAsyncMessage() {
        header = new PbAsyncMessageHeader();
    }

    static {
        try {
            nativeInit();
            // The header's native setup runs here because the header class has no static
            // initializer of its own.
            PbAsyncMessageHeader.nativeInit();
        } catch (UnsatisfiedLinkError e) {
            Logs.error(e.getMessage());
        }
    }

    private static native int nativeInit();

    @Override
    public native void decodeProtobuf(byte[] data, int offset, int length) throws ProtobufException;

    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;

}
