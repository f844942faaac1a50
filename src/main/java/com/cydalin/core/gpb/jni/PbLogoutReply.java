/*
 * Logout reply with a session id and a status, coded by native methods and compared on those two
 * fields.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbLogoutReply implements ProtobufMessage {

    public long session_id;

    public int status;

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

        PbLogoutReply aReply = (PbLogoutReply) o;

        // Both primitives must match; there are no reference fields to null-check.
        if (session_id != aReply.session_id) return false;
        return status == aReply.status;

    }

    @Override
    public int hashCode() {
        // Same formula as the heartbeat reply: the session halves are XORed, then multiplied by 31
        // and status added, so equal field values hash the same.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + status;
        return result;
    }
}
