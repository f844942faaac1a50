package com.cydalin.core.av;

import android.text.TextUtils;

/**
 * Helpers of the audio and video path: the loudness of PCM samples and the cache tag of a file a
 * camera sends.
 */
public class AvUtils {

    /**
     * Cache tag of the camera's file: "deviceId_name"; null when either is empty.
     */
    public static String buildTag(String deviceId, String name) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(name)) {
            return null;
        }
        return deviceId + "_" + name;
    }

    /**
     * Loudness (dB of the mean square, 0 for silence) of 16-bit little-endian PCM bytes.
     */
    public static double calcVolume(byte[] pcm, int length) {
        if (pcm == null) {
            return 0;
        }
        int samples = Math.min(length, pcm.length) / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        return toDecibel(sum, samples);
    }

    /**
     * Loudness (dB of the mean square, 0 for silence) of 16-bit PCM samples.
     */
    public static double pcmLevel(short[] pcm, int length) {
        if (pcm == null) {
            return 0;
        }
        int samples = Math.min(length, pcm.length);
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        return toDecibel(sum, samples);
    }

    private static double toDecibel(double sumOfSquares, int samples) {
        if (samples <= 0 || sumOfSquares <= 0) {
            return 0;
        }
        return 10 * Math.log10(sumOfSquares / samples);
    }
}
