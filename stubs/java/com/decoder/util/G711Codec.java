// Stand-in for the camera vendor's native com.decoder.util.G711Codec (no registry serves it): a
// small G.711 A-law codec in Java. The cameras' audio type code (482) is taken as A-law.
package com.decoder.util;

public class G711Codec {

    /**
     * Decodes inLen A-law bytes of in (from inOff) to 16-bit little-endian PCM in out (from
     * outOff); returns the number of bytes written (2 per sample, as many as fit).
     */
    public static int decode(int type, byte[] out, int outOff, byte[] in, int inOff, int inLen) {
        int samples = Math.min(inLen, (out.length - outOff) / 2);
        for (int i = 0; i < samples; i++) {
            short s = alawToLinear(in[inOff + i]);
            out[outOff + 2 * i] = (byte) s;
            out[outOff + 2 * i + 1] = (byte) (s >> 8);
        }
        return samples * 2;
    }

    /**
     * Encodes len PCM samples to A-law, one byte per sample; returns the number of bytes written.
     */
    public static int encode(int type, short[] pcm, int len, byte[] out) {
        int n = Math.min(len, out.length);
        for (int i = 0; i < n; i++) {
            out[i] = linearToAlaw(pcm[i]);
        }
        return n;
    }

    static short alawToLinear(byte code) {
        int a = (code ^ 0x55) & 0xff;
        int t = (a & 0x0f) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t = (t + 0x108) << (seg - 1);
        }
        return (short) ((a & 0x80) != 0 ? t : -t);
    }

    static byte linearToAlaw(short sample) {
        int pcm = sample;
        int mask;
        if (pcm >= 0) {
            mask = 0xd5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        pcm >>= 3;
        int seg = 0;
        int limit = 0x1f;
        while (seg < 8 && pcm > limit) {
            seg++;
            limit = (limit << 1) | 1;
        }
        int aval;
        if (seg >= 8) {
            aval = 0x7f;
        } else {
            aval = seg << 4;
            aval |= seg < 2 ? (pcm >> 1) & 0x0f : (pcm >> seg) & 0x0f;
        }
        return (byte) (aval ^ mask);
    }
}
