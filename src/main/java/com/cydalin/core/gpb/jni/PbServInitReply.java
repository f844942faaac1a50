/*
 * Reply message that native decodeProtobuf fills with session id, status, pub_key and sign_rand;
 * encodeProtobuf turns the same fields back into bytes.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbServInitReply implements ProtobufMessage {
    public long session_id;
    public int status;
    public String pub_key;
    public String sign_rand;

    static {
        // Logged, not rethrown, on a missing native binding.
        try {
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
