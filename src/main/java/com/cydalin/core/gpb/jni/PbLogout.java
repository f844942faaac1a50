/*
 * Logout request holding a session id and a user id, coded natively and compared on both.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbLogout implements ProtobufMessage {

    public long session_id;

    public String user_id;

    static {
        try {
            // Linking errors are caught and logged, so loading the class does not fail.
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

        PbLogout pbLogout = (PbLogout) o;

        if (session_id != pbLogout.session_id) return false;
        // Null-safe string check: a null user_id equals only another null.
        return user_id != null ? user_id.equals(pbLogout.user_id) : pbLogout.user_id == null;

    }

    @Override
    public int hashCode() {
        // For example, session_id 7 with a null user_id hashes to 7 * 31 + 0 = 217.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        return result;
    }
}
