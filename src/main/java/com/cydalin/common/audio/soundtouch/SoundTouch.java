package com.cydalin.common.audio.soundtouch;

/**
 * Changes the pitch of a 16-bit PCM stream without changing its speed: a delay line is read at
 * the pitch ratio by two taps half a window apart, cross-faded so the jumps of each tap are not
 * heard. The pitch is given in octaves (0.5 = half an octave up, -1 = an octave down). The state
 * carries over between calls, so a stream can be fed in pieces.
 */
public class SoundTouch {

    private static final int WINDOW_MS = 40;

    private int channels;
    private int bytesPerSample;
    private float[] delay;
    private int window;
    private int writePos;
    private float phase;

    /**
     * Returns 0 when the format is supported (16-bit samples, 1 or more channels), -1 otherwise.
     */
    public int init(int sampleRate, int channels, int bytesPerSample) {
        if (sampleRate <= 0 || channels < 1 || bytesPerSample != 2) {
            return -1;
        }
        this.channels = channels;
        this.bytesPerSample = bytesPerSample;
        window = Math.max(16, sampleRate * WINDOW_MS / 1000);
        delay = new float[window * 2 * channels];
        writePos = 0;
        phase = 0;
        return 0;
    }

    /**
     * Shifts inLen bytes of little-endian 16-bit samples by pitch octaves into out; returns the
     * number of bytes written (inLen, or 0 when not initialised or out is too small).
     */
    public int processPitch(float pitch, byte[] in, int inLen, byte[] out) {
        if (delay == null || in == null || out == null || inLen <= 0 || out.length < inLen) {
            return 0;
        }
        int frameBytes = channels * bytesPerSample;
        int frames = inLen / frameBytes;
        float ratio = (float) Math.pow(2.0, pitch);
        int size = delay.length / channels;
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < channels; c++) {
                int i = (f * channels + c) * 2;
                short s = (short) ((in[i] & 0xff) | (in[i + 1] << 8));
                delay[writePos * channels + c] = s;
            }
            // the taps drift away from the write position by (1 - ratio) per frame
            phase += 1.0f - ratio;
            while (phase < 0) {
                phase += window;
            }
            while (phase >= window) {
                phase -= window;
            }
            float d1 = phase;
            float d2 = (phase + window / 2f) % window;
            float g1 = 1.0f - Math.abs(2.0f * d1 / window - 1.0f);
            float g2 = 1.0f - g1;
            for (int c = 0; c < channels; c++) {
                float v = g1 * read(writePos - d1, c, size) + g2 * read(writePos - d2, c, size);
                int o = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
                int i = (f * channels + c) * 2;
                out[i] = (byte) o;
                out[i + 1] = (byte) (o >> 8);
            }
            writePos = (writePos + 1) % size;
        }
        return frames * frameBytes;
    }

    private float read(float pos, int channel, int size) {
        while (pos < 0) {
            pos += size;
        }
        int i0 = (int) pos % size;
        int i1 = (i0 + 1) % size;
        float frac = pos - (int) pos;
        return delay[i0 * channels + channel] * (1 - frac) + delay[i1 * channels + channel] * frac;
    }

    public void destroy() {
        delay = null;
    }
}
