/*
 * Marked deprecated; holds login notice fields for user, session, login resource and full id,
 * moved in and out of protobuf bytes by native methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

@Deprecated
public class PbLoginNotify implements ProtobufMessage {

    public String user_id;

    public long session_id;

    public String login_resource;

    public String full_id;

    static {
        try {
            // A failure here is only logged.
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
