/*
 * Device-online notice with session, user, device, full id and status. Encoding and decoding are
 * native, and no equals or hashCode is defined, so instances compare by identity.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbNotifyDeviceOnline implements ProtobufMessage {

    public long session_id;

    public String user_id;

    public String device_id;

    public String full_id;

    public int device_status;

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

}
