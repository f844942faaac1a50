package com.cydalin.standin.camera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in part (not part of the app): the camera stand-in's own minimal H.264 encoder. It makes a plain
 * pattern (eight colour bars) and codes it as Baseline H.264 in Annex B form: a key frame is SPS, PPS and an
 * IDR slice whose macroblocks are all I_PCM (the samples as they are); the frames between are P slices
 * whose macroblocks are all skipped (the same picture again).
 */
public class PatternEncoder {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    private static final int[][] BARS = { // Y, Cb, Cr
            {235, 128, 128}, {210, 16, 146}, {170, 166, 16}, {145, 54, 34},
            {106, 202, 222}, {81, 90, 240}, {41, 240, 110}, {16, 128, 128}};
    private int frameNum;
    private int idrId;

    /** The next frame; a key frame when asked, else a repeat of the last picture. */
    public byte[] encode(boolean key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (key) {
            frameNum = 0;
            nal(out, 0x67, sps());
            nal(out, 0x68, pps());
            nal(out, 0x65, idrSlice());
        } else {
            frameNum = (frameNum + 1) % 16;
            nal(out, 0x41, skipSlice());
        }
        return out.toByteArray();
    }

    private static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66).u(8, 0xC0).u(8, 30).ue(0);
        b.ue(0); // log2_max_frame_num_minus4: frame_num has 4 bits
        b.ue(2); // pic_order_cnt_type 2: output order is decoding order
        b.ue(1).u(1, 0).ue(WIDTH / 16 - 1).ue(HEIGHT / 16 - 1).u(1, 1).u(1, 1).u(1, 0);
        b.u(1, 1).u(1, 0).u(1, 0).u(1, 0).u(1, 0).u(1, 0).u(1, 0).u(1, 0).u(1, 0); // VUI: only the restriction
        b.u(1, 1).u(1, 1).ue(0).ue(0).ue(16).ue(16).ue(0).ue(1); // no reordering: each picture comes out at once
        return b.trailing();
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0);
        return b.trailing();
    }

    private byte[] idrSlice() {
        Bits b = new Bits();
        b.ue(0).ue(7).ue(0).u(4, 0).ue(idrId++ % 16).u(1, 0).u(1, 0).se(0).ue(1);
        for (int my = 0; my < HEIGHT / 16; my++) {
            for (int mx = 0; mx < WIDTH / 16; mx++) {
                b.ue(25).align(); // I_PCM
                for (int i = 0; i < 256; i++) {
                    b.u(8, bar(mx * 16 + i % 16)[0]);
                }
                for (int c = 1; c <= 2; c++) {
                    for (int i = 0; i < 64; i++) {
                        b.u(8, bar(mx * 16 + (i % 8) * 2)[c]);
                    }
                }
            }
        }
        return b.trailing();
    }

    private byte[] skipSlice() {
        Bits b = new Bits();
        b.ue(0).ue(5).ue(0).u(4, frameNum).u(1, 0).u(1, 0).u(1, 0).se(0).ue(1);
        b.ue(WIDTH / 16 * (HEIGHT / 16)); // mb_skip_run: every macroblock
        return b.trailing();
    }

    private static int[] bar(int x) {
        return BARS[x * BARS.length / WIDTH];
    }

    /** Start code, NAL header and the payload with emulation prevention bytes. */
    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte v : rbsp) {
            if (zeros >= 2 && (v & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int code = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(code);
            return u(length - 1, 0).u(length, code);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (count != 0) {
                u(1, 0);
            }
            return this;
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }
}
