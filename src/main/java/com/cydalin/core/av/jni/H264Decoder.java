/*
 * Static wrapper over a native H.264 decoder: init opens it at a fixed 1280x720 with pixel format
 * 0, decodeH264 decodes into a caller byte buffer plus an int array for the output size,
 * decodeH264ToYuv hands an AVFrame to native, and uninit closes it. Each method catches both
 * exceptions and link errors, so none of them throws to the caller.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.Logs;

/**
 * 解码H264的类
 */
public class H264Decoder {

    public static void init() {
        int ret;
        try {
            // The native result is only logged, so callers cannot tell whether init succeeded.
            ret = nativeInitCodec(1280, 720, 0);
            Logs.debug("WsIPC-VideoDecoder", "init video codec --" + ret);
        } catch (Exception e) {
            Logs.error("WsIPC-VideoDecoder", "init video codec err--" + e);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("WsIPC-VideoDecoder", "init video codec link err--" + e);
        }
    }

    public static void uninit() {
        try {
            nativeUninitCodec();
        } catch (Exception e) {
            Logs.error("WsIPC-VideoDecoder", "uninit video codec err--" + e);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("WsIPC-VideoDecoder", "uninit video codec link err--" + e);
        }
    }

    /**
     * Returns the native result, -888 if the native method cannot link, or -777 if it threw an
     * exception.
     */
    public static int decodeH264(byte[] inputBuffer, byte[] outputBuffer, int frameSize, int[] outputSize) {
        try {
            return nativeDecodeH264(inputBuffer, outputBuffer, frameSize, outputSize);
        } catch (Exception e) {
            Logs.error("WsIPC-VideoDecoder", "decodeH264 codec err--" + e);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("WsIPC-VideoDecoder", "decodeH264 codec link err--" + e);
            return -888;

        }

        return -777;
    }

    /**
     * Same return codes as decodeH264; the native side receives outputFrame to fill.
     */
    public static int decodeH264ToYuv(byte[] data, int dataLen, AVFrame outputFrame) {
        try {
            return nativeDecodeH264ForYuv(data, dataLen, outputFrame);
        } catch (Exception e) {
            Logs.error("WsIPC-VideoDecoder", "decodeH264 yuv codec err--" + e);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("WsIPC-VideoDecoder", "decodeH264 yuv codec link err--" + e);
            return -888;

        }

        return -777;
    }

    private static native int nativeInitCodec(int width, int height, int pixelFormat);

    private static native int nativeDecodeH264(byte[] inputBuffer, byte[] outputBuffer, int frameSize, int[] outputSize);

    private static native int nativeDecodeH264ForYuv(byte[] data, int dataLen, AVFrame outputFrame);

    private static native void nativeUninitCodec();

    static {
        // Class initialization runs FFmpegLibrary setup before any of these natives is called.
        FFmpegLibrary.initLibrary();
    }
}
