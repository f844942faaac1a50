/*
 * Heartbeat carrying a session id and a user id, coded by native methods, with equality on both
 * fields.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbHeartbeat implements ProtobufMessage {

    public long session_id;

    public String user_id;

    static {
        try {
            // Runs once when the class is initialized; a link failure is logged instead of
            // aborting class loading.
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

        PbHeartbeat that = (PbHeartbeat) o;

        if (session_id != that.session_id) return false;
        return user_id != null ? user_id.equals(that.user_id) : that.user_id == null;
    }

    @Override
    public int hashCode() {
        // The high and low session halves are XORed, then user_id is mixed in with 31, with null
        // counting as 0, matching the fields equals checks.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        return result;
    }
}
