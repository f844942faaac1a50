/*
 * Request message holding session id, user and full ids, expire_time, device_id and token; native
 * encodeProtobuf serializes these public fields and decodeProtobuf reads them back.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbValidSharePerm implements ProtobufMessage {
    public long session_id;
    public String user_id;
    public String full_id;
    public String expire_time;
    public String device_id;
    public String token;
    static {
        // A missing native symbol is only logged.
        try {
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
