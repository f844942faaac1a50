/*
 * Request message with a user id, login label, factory type and the app's name, OS info and
 * version; native encodeProtobuf serializes these public fields and decodeProtobuf parses them
 * back.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbQueryLoginServ implements ProtobufMessage {
    public String user_id;
    public String login_label;
    public int factory_type;
    public String app_name;
    public String app_os_info;
    public String app_ver;

    static {
        // Runs once at class initialization; a link failure is logged and swallowed.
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
