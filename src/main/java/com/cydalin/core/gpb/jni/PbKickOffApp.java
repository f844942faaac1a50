/*
 * Kick-off notice with session, user, flag and full id, encoded and decoded by native code and
 * compared by value on all four fields.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbKickOffApp implements ProtobufMessage {

    public long session_id;

    public String user_id;

    public int kick_flag;

    public String full_id;

    static {
        try {
            // An UnsatisfiedLinkError here is logged and swallowed, so the class still loads.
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

        PbKickOffApp that = (PbKickOffApp) o;

        if (session_id != that.session_id) return false;
        // The primitive fields are checked before the two null-safe string comparisons.
        if (kick_flag != that.kick_flag) return false;
        if (user_id != null ? !user_id.equals(that.user_id) : that.user_id != null) return false;
        return full_id != null ? full_id.equals(that.full_id) : that.full_id == null;

    }

    @Override
    public int hashCode() {
        // The hash order is session_id, user_id, kick_flag, full_id. With kick_flag 2 and the
        // others zero or null, the steps are 0, 0, 2 and then 31 * 2 = 62.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        result = 31 * result + kick_flag;
        result = 31 * result + (full_id != null ? full_id.hashCode() : 0);
        return result;
    }
}
