/*
 * Loads the WsMediaCodec native library when the class is initialized and exposes initLibrary for
 * JNI-side setup.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.Logs;

public class FFmpegLibrary {

    /**
     * Stays false if loading failed; nothing here retries the load.
     */
    public static boolean loaded;

    static {
        if (!loaded) {
            try {
                System.loadLibrary("WsMediaCodec");
                loaded = true;
                Logs.debug("WsIPCDecoder", "load media lib ok");

            } catch (UnsatisfiedLinkError err) {
                Logs.error("WsIPCDecoder", "load media lib err" + err);

            }
        }

    }

    /**
     * Calling this static method first triggers class initialization, so the load above has
     * already run; if it failed, the link error from nativeInitLib is caught and logged.
     */
    public static void initLibrary()
    {
        try {
            nativeInitLib();
            Logs.debug("WsIPCDecoder", "load media lib ok");
        } catch (UnsatisfiedLinkError err) {
            Logs.error("WsIPCDecoder", "load media lib err" + err);
        }
    }

    //初始化JNI内部的一些东西
    private static native void nativeInitLib();
}
