/*
 * Wraps a SoundTouch object that shifts the pitch of 8 kHz mono 16-bit PCM. The constructor
 * creates the object, and createSoundTouch must then configure it with the fixed format before
 * runSoundTouchPitch is used. destroySoundTouch frees it and nulls the field, after which
 * runSoundTouchPitch returns 0 until initSoundTouch runs again.
 */
package com.cydalin.common.audio;

import com.cydalin.common.audio.soundtouch.SoundTouch;
import com.cydalin.common.log.Logs;

/**
 *  *   描    述 : 通话变声器
 */
public class AudioChangePitchHelper {


    private SoundTouch soundTouch;


    /**
     * Format handed to SoundTouch.init; it matches the 8000 Hz mono 16-bit capture set up by the
     * recorder.
     */
    private int sampleRate = 8000;
    private int channels = 1;
    private int bytesPerSample = 2;

    public AudioChangePitchHelper(){
        initSoundTouch();
    }


    /**
     * Replaces any existing instance without destroying it first.
     */
    public void initSoundTouch() {
        Logs.debug("", "AudioChangePitchHelper initSoundTouch, begin");
        soundTouch = new SoundTouch();
        if (soundTouch == null) {
            Logs.error("", "AudioChangePitchHelper initSoundTouch, mSoundTouch is null");
            return;
        }
        Logs.debug("", "AudioChangePitchHelper initSoundTouch, end");
    }


    public void createSoundTouch() {
        Logs.debug("", "AudioChangePitchHelper createSoundTouch, begin, mSampleRate: " + sampleRate + ", mChannels: " + channels + ", mBytesPerSample: " + bytesPerSample);

        if (soundTouch == null) {
            Logs.error("", "AudioChangePitchHelper createSoundTouch, mSoundTouch is null");
            return;
        }
        // The return value of init is only logged, never checked.
        Logs.debug("", "AudioChangePitchHelper createSoundTouch, end, ret: " + soundTouch.init(sampleRate, channels, bytesPerSample));
    }


    /**
     * Returns what processPitch reports, which the recorder treats as the number of bytes written
     * into pitchData; returns 0 when no SoundTouch object exists.
     */
    public int runSoundTouchPitch(float pitch, byte[] data, int dataLen, byte[] pitchData) {
        Logs.debug("", "AudioChangePitchHelper runSoundTouchPitch, pitch: " + pitch + ", inLen: " + dataLen);

        if (soundTouch == null) {
            Logs.debug("", "AudioChangePitchHelper runSoundTouchPitch, mSoundTouch is null");
            return 0;
        }

        return soundTouch.processPitch(pitch, data, dataLen, pitchData);
    }


    public void destroySoundTouch() {
        Logs.debug("", "AudioChangePitchHelper destroySoundTouch, begin");
        if (soundTouch == null) {
            Logs.error("", "AudioChangePitchHelper destroySoundTouch, mSoundTouch is null");
            return;
        }
        soundTouch.destroy();
        // Nulling the field makes a second destroy only log an error.
        soundTouch = null;
        Logs.debug("", "AudioChangePitchHelper destroySoundTouch, end");
    }

}
