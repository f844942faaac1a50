/*
 * Request message whose public fields carry session id, user name, user_pwd, app_password,
 * autolog_password, expired_time, access_token and app_user_id for native protobuf encoding.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbServLogin implements ProtobufMessage {
    public long session_id;
    public String user_name;
    public String user_pwd;
    public String app_password;
    public String autolog_password;
    public int expired_time;
    public String access_token;
    public String app_user_id;

    static {
        // Class initialization binds native code once; UnsatisfiedLinkError is logged and the
        // fields stay usable from Java.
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
