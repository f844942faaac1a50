/*
 * Reply message whose session id, status, user id, full id and device id are set by native
 * decodeProtobuf from a byte slice.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbValidSharePermReply implements ProtobufMessage {
    public long session_id;
    public int status;
    public String user_id;
    public String full_id;
    public String device_id;

    static {
        try {
            // Logged, not rethrown: the class loads even without its native half.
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
