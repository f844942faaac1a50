/*
 * Response fields with a raw result payload, filled and serialized by native methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbAsyncResponseBody implements ProtobufMessage {

    public int status;

    public String msg;

    public byte[] result;

    public int detail_errcode;

    public String gpb_type;

    public int content_type;

    public PbAsyncResponseBody() {
        // Both codes start at -1 instead of the int default of 0, so a body that was never set
        // reads -1 for each.
        detail_errcode = -1;
        content_type = -1;
    }

    static {
        try {
            // A link failure is logged and the class still loads.
            nativeInit();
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
