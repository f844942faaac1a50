/*
 * Heartbeat reply with a status and a session id, coded natively and compared on both fields.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbHeartbeatReply implements ProtobufMessage {

    public int status;

    public long session_id;

    static {
        try {
            // Logged, not rethrown, if the natives cannot be linked.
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

        PbHeartbeatReply that = (PbHeartbeatReply) o;

        // Equality uses only these two fields, which matches hashCode, so equal replies hash
        // alike.
        if (session_id != that.session_id) return false;
        return status == that.status;
    }

    @Override
    public int hashCode() {
        // For example, session_id 5 and status 1 give 5 * 31 + 1 = 156.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + status;
        return result;
    }
}
