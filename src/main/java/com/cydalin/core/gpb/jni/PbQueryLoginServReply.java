/*
 * Reply message whose fields sever_ip, sever_port, service_domain and status_code are set by
 * native decodeProtobuf from the slice data[offs, offs + length).
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbQueryLoginServReply implements ProtobufMessage {
    public int sever_ip;
    public int sever_port;
    public String service_domain;
    public int status_code;

    static {
        try {
            // Errors other than UnsatisfiedLinkError escape and fail class initialization.
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            Logs.error(e.getMessage());
        }
    }

    private static native int nativeInit();

    @Override
    public native void decodeProtobuf(byte[] data, int offs, int length) throws ProtobufException;

    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;
}
