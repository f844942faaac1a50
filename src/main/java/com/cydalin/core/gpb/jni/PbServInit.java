/*
 * Request message with session id, user name, network and factory types, login resource and app
 * details; its public fields are what native encodeProtobuf serializes.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbServInit implements ProtobufMessage {
    public long session_id;
    public String user_name;
    public int net_type;
    public int factory_type;
    public String login_resource;
    public String app_name;
    public String app_os_info;
    public String app_ver;

    static {
        // If the native binding is missing, the error is logged and the static block never runs
        // again, so nativeInit is not retried.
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
