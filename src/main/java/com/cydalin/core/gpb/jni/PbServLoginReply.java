/*
 * Reply message decoded natively into session id, status, status_desc, a user info JSON string, a
 * PbUserInfo object and full_id.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbServLoginReply implements ProtobufMessage {
    public long session_id;
    public int status;
    public String status_desc;
    public String user_info_json;
    public PbUserInfo user_info;
    public String full_id;

    static {
        try {
            // Unlike PbQueryDeviceStatusReply, this block calls no nested nativeInit for
            // PbUserInfo.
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
