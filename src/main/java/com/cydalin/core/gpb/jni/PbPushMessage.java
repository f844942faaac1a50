/*
 * Push payload with user, message bytes, ids, an offline flag, expiry, platform and manufactruer
 * fields, moved to and from protobuf bytes by native methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbPushMessage implements ProtobufMessage {

    public String user_id;

    public byte[] message;

    public String push_id;

    public long session_id;

    public String full_id;

    public boolean offline;

    public long expire_time;

    public int platform;

    public int manufactruer;

    public PbPushMessage() {
        // The three numeric options start at -1, not 0, so unset values read as -1.
        expire_time = -1;

        platform = -1;

        manufactruer = -1;
    }

    static {
        try {
            // Only logged if linking fails.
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

}
