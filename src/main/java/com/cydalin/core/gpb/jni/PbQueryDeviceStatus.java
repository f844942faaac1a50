/*
 * Message object whose public fields hold a session id, user ids and a device list; native code
 * turns them into protobuf bytes and parses bytes back into them.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbQueryDeviceStatus implements ProtobufMessage {
    public long session_id;
    public String user_id;
    public String full_id;
    public String[] device_list;

    static {
        // A missing native binding is only logged, so the class still loads.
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
