/*
 * Push reply holding only a session id, coded natively, with equality and hash based on that id
 * alone.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbPushMessageReply implements ProtobufMessage {

    public long session_id;

    static {
        try {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PbPushMessageReply that = (PbPushMessageReply) o;

        return session_id == that.session_id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int; for example, 0x0000_0003_0000_0005 gives 3 ^ 5 = 6.
        return (int) (session_id ^ (session_id >>> 32));
    }
}
