/*
 * Listener receiving a block of 16-bit audio samples with rate, duration and time rate.
 */
package com.cydalin.core.av.interfaces;

public interface AudioSampleCallback {

    void onAudioSamples(short[] samples, int sampleRate, long duration, double timeRate);
}
