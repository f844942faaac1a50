/*
 * Static guard around a native audio decoder: a volatile initialized flag lets init and uninit
 * make their native call only when the state changes, and decodeAudio refuses to run before init.
 * Link errors are caught and logged instead of thrown.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.Logs;

public class AudioDecoder {

    private static volatile boolean initialized = false;

    public static void init() {
        if (initialized) {
            return;
        }

        int ret;
        try {
            ret = nativeInitAudioDecoder();
            initialized = true;
            Logs.debug("WsIPCAuDecoder", "init audio decoder --" + ret);

        } catch (UnsatisfiedLinkError err) {
            Logs.error("WsIPCAuDecoder", "init audio decoder err=" + err);
            // A failed init leaves the flag false, so decodeAudio keeps returning -1 and a later
            // init tries again.
            initialized = false;
        }
    }

    public static void uninit() {
        if (!initialized) {
            return;
        }

        int ret;
        try {
            ret = nativeUninitAudioDecoder();
            Logs.debug("WsIPCAuDecoder", "uninit audio decoder --" + ret);
            initialized = false;
        } catch (UnsatisfiedLinkError err) {
            Logs.error("WsIPCAuDecoder", "unInit audio decoder err=" + err);
            // The flag is cleared even when the native uninit cannot link, so a later init is not
            // skipped.
            initialized = false;
        }
    }

    /**
     * Returns -1 before init, -2 if the native method cannot link, otherwise the native result.
     */
    public static int decodeAudio(byte[] inputBuffer, byte[] outputBuffer, int size) {
        if (!initialized) {
            return -1;
        }

        try {
            return nativeDecodeAudio(inputBuffer, outputBuffer, size);
        } catch (UnsatisfiedLinkError err) {
            Logs.error("WsIPCAuDecoder", "audio decoder err=" + err);
            return -2;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static native int nativeInitAudioDecoder();

    public static native int nativeUninitAudioDecoder();

    public static native int nativeDecodeAudio(byte[] inputBuffer, byte[] outputBuffer, int size);
}
