/*
 * Acknowledgement carrying only a session id, coded by native methods; without equals, two acks
 * with the same id are not equal.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbNotifyDeviceOnlineAck implements ProtobufMessage {

    public long session_id;

    static {
        try {
            // A link failure is only logged.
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
