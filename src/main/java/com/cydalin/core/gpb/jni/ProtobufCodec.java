package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class ProtobufCodec {
    static {
        try {
            System.loadLibrary("GpbCodec");
        } catch (Exception | UnsatisfiedLinkError e) {
            // Without the library the class still loads; its native calls then fail one by one.
            Logs.error("load gpbcodec err!");
        }
    }

    /**
     * A ProtobufException passes through unchanged; any other Exception is wrapped with code
     * -30000 and its toString. Errors such as UnsatisfiedLinkError are not caught.
     */
    public static byte[] encodeMessage(ProtobufMessage message) throws ProtobufException {
        try {
            return message.encodeProtobuf();
        } catch (ProtobufException e) {
            throw e;
        } catch (Exception e) {
            throw new ProtobufException(-30000, e.toString());
        }
    }

    /**
     * Same wrapping rule as encodeMessage.
     */
    public static void decodeMessage(ProtobufMessage message, byte[] data, int offs, int length) throws ProtobufException {
        try {
            message.decodeProtobuf(data, offs, length);
        } catch (ProtobufException e) {
            throw e;
        } catch (Exception e) {
            throw new ProtobufException(-30000, e.toString());
        }
    }

    public static void warmUp() {
        // do nothing; calling this only triggers the static library load.
    }
}
