/*
 * Reply form of the delivery message, adding a status to the same user, device, session, message
 * and id fields. All fields are native-coded and all take part in equality.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

import java.util.Arrays;

public class PbDeliverMessageReply implements ProtobufMessage {

    public int status;

    public long session_id;

    public String user_id;

    public String device_id;

    public boolean is_offline;

    public byte[] message;

    public String full_id;

    static {
        try {
            // Linking errors are only logged, so the class loads either way.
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

        PbDeliverMessageReply that = (PbDeliverMessageReply) o;

        // Primitive fields are compared first, so a mismatch returns before the string and
        // byte-array checks run.
        if (status != that.status) return false;
        if (session_id != that.session_id) return false;
        if (is_offline != that.is_offline) return false;
        if (user_id != null ? !user_id.equals(that.user_id) : that.user_id != null) return false;
        if (device_id != null ? !device_id.equals(that.device_id) : that.device_id != null)
            return false;
        if (!Arrays.equals(message, that.message)) return false;
        // Null-safe: two null full_id values count as equal.
        return full_id != null ? full_id.equals(that.full_id) : that.full_id == null;

    }

    @Override
    public int hashCode() {
        // Seeds the hash with status, then folds session_id. For example, 0x1_00000002 becomes 2 ^
        // 1 = 3 before the 31-multiply chain over the remaining fields.
        int result = status;
        result = 31 * result + (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        result = 31 * result + (device_id != null ? device_id.hashCode() : 0);
        result = 31 * result + (is_offline ? 1 : 0);
        result = 31 * result + Arrays.hashCode(message);
        result = 31 * result + (full_id != null ? full_id.hashCode() : 0);
        return result;
    }
}
