/*
 * Request with session, user, batch_number and batch_count, coded natively; toString shows all
 * four fields.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbOfflineMessageReq implements ProtobufMessage {

    public long session_id;

    public String user_id;

    public int batch_number;

    public int batch_count;

    static {
        try {
            // A link error is logged and class loading continues.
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

    @Override
    public String toString() {
        // user_id is quoted, so a null prints as 'null' inside the quotes.
        return "OfflineMsgReq{" +
                "session_id=" + session_id +
                ", user_id='" + user_id + '\'' +
                ", batch_number=" + batch_number +
                ", batch_count=" + batch_count +
                '}';
    }
}
