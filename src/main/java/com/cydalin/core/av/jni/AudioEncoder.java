/*
 * Thin static wrapper over a native audio encoder with no state of its own: every call goes
 * straight to native, and link errors are logged rather than thrown.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.Logs;

public class AudioEncoder {

    /**
     * The native return code is only logged, so callers cannot see whether setup succeeded.
     */
    public static void init(int channel, int sampleRate) {
        int ret;
        try {
            ret = nativeInitAudioEncoder(channel, sampleRate);
            Logs.debug("WsIPCAuEncoder", "init audio encoder --" + ret);
        } catch (UnsatisfiedLinkError err) {
            Logs.error("WsIPCAuEncoder", "init audio encoder err=" + err);
        }
    }

    public static void uninit() {
        int ret;
        try {
            ret = nativeUninitAudioEncoder();
            Logs.debug("WsIPCAuEncoder", "uninit audio encoder --" + ret);
        } catch (UnsatisfiedLinkError err) {
            Logs.error("WsIPCAuEncoder", "unInit audio encoder err=" + err);
        }
    }

    /**
     * Returns the native result, or -1 if the native method cannot link; unlike AudioDecoder there
     * is no check that init ran first.
     */
    public static int encodeAudio(byte[] inputBuffer, byte[] outputBuffer, int size) {
        try {
            return nativeEncodeAudio(inputBuffer, outputBuffer, size);
        } catch (UnsatisfiedLinkError err) {
            Logs.error("WsIPCAuEncoder", "audio decoder err=" + err);
            return -1;
        }
    }

    public static native int nativeInitAudioEncoder(int channel, int sampleRate);

    public static native int nativeUninitAudioEncoder();

    public static native int nativeEncodeAudio(byte[] inputBuffer, byte[] outputBuffer, int size);
}
