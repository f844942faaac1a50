/*
 * Delivery payload with user, device, session and message bytes, encoded and decoded natively.
 * Equality covers all six fields, so two separately decoded copies with the same content compare
 * equal.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

import java.util.Arrays;

public class PbDeliverMessage implements ProtobufMessage {

    public String user_id;

    public String device_id;

    public boolean is_offline;

    public byte[] message;

    public long session_id;

    public String full_id;

    static {
        // If native linking fails, the error is logged and the class still loads; decode and
        // encode then throw UnsatisfiedLinkError when called.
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

        PbDeliverMessage that = (PbDeliverMessage) o;

        if (session_id != that.session_id) return false;
        if (is_offline != that.is_offline) return false;
        if (user_id != null ? !user_id.equals(that.user_id) : that.user_id != null) return false;
        if (device_id != null ? !device_id.equals(that.device_id) : that.device_id != null)
            return false;
        // Arrays.equals compares the message byte by byte, and two null arrays count as equal.
        if (!Arrays.equals(message, that.message)) return false;
        return full_id != null ? full_id.equals(that.full_id) : that.full_id == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit session id into an int by XOR of its high and low halves, then mixes in
        // each remaining field with the multiplier 31, using the same fields that equals compares.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        result = 31 * result + (device_id != null ? device_id.hashCode() : 0);
        result = 31 * result + (is_offline ? 1 : 0);
        result = 31 * result + Arrays.hashCode(message);
        result = 31 * result + (full_id != null ? full_id.hashCode() : 0);
        return result;
    }
}
