/*
 * Reply message that native decodeProtobuf fills with session and user ids, a status value and an
 * array of PbDeviceStatus entries.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbQueryDeviceStatusReply implements ProtobufMessage {
    public long session_id;
    public String user_id;
    public String full_id;
    public int status;
    public PbDeviceStatus[] device_infos;

    static {
        try {
            nativeInit();
            // The element type's native setup runs here too, inside the same try, so it is skipped
            // if this class's nativeInit throws.
            PbDeviceStatus.nativeInit();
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
