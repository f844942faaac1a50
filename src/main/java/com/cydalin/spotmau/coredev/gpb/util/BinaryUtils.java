/*
 * Static helpers that convert ints and longs to and from byte arrays in little- or big-endian
 * order, and format an int as a dotted IPv4 string. RandomUtil overrides nextInt(n) to sample
 * without modulo skew. randomDigits uses RandomUtil to build the seed that is fixed once at class
 * load, next to a shared counter.
 */
package com.cydalin.spotmau.coredev.gpb.util;

import android.annotation.SuppressLint;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("DefaultLocale")
@SuppressWarnings("unused")
public class BinaryUtils {
    /**
     * Random subclass whose nextInt(n) takes a shift-based path for powers of two and a retry loop
     * otherwise.
     */
    public static class RandomUtil extends Random {
        private static final long serialVersionUID = 1L;

        @Override
        public int nextInt(int n) {
            if (n <= 0){
                throw new IllegalArgumentException("n must be positive");
            }

            // n & -n keeps only the lowest set bit, so it equals n only for powers of two (8 & -8
            // = 8). Scaling 31 random bits by n and shifting right 31 keeps the top bits, giving
            // 0..n-1.
            if ((n & -n) == n)  // i.e., n is a power of 2
                return (int)((n * (long) next(31)) >> 31);

            int bits, val;
            do {
                bits = next(31);
                val = bits % n;
            } while(bits - val + (n-1) < 0 && val > 0);
            return val;
        }
    }

    /**
     * Least significant byte first, keeping the low size bytes: 0x01020304 with size 2 gives
     * {0x04, 0x03}.
     */
    public static byte[] intToBytesLittle(int v, int size) {
        byte[] rst = new byte[size];
        for (int i = 0; i < rst.length; i++) {
            rst[i] = (byte) (v >> i * 8);
        }
        return rst;
    }

    public static byte[] intToBytesBig(int v, int size) {
        byte[] rst = new byte[size];
        for (int i = 0; i < rst.length; i++) {
            // Same bytes in reverse order: 0x01020304 with size 2 gives {0x03, 0x04}.
            rst[rst.length - 1 - i] = (byte) (v >> i * 8);
        }
        return rst;
    }

    public static byte[] longToBytes(long v, int size) {
        byte[] rst = new byte[size];
        for (int i = 0; i < rst.length; i++) {
            rst[rst.length - 1 - i] = (byte) (v >> i * 8);
        }
        return rst;
    }

    public static int bytesToIntLittle(byte[] bin) {
        if (bin == null)
            return 0;
        int rst = 0;
        for (int i = 0, LEN = bin.length; i < LEN; i++) {
            // Masking with 0xFF stops sign extension, so byte 0xFF adds 255 rather than -1.
            rst += (bin[i] & 0xFF) << (i * 8);
        }
        return rst;
    }

    public static int bytesToIntBig(byte[] bin) {
        if (bin == null)
            return 0;
        int rst = 0;
        for (int i = 0, LEN = bin.length; i < LEN; i++) {
            // The last byte is least significant, so {0x01, 0x00} gives 256.
            rst += (bin[LEN - 1 - i] & 0xFF) << (i * 8);
        }
        return rst;
    }

    /**
     * Reads exactly the first eight bytes, big-endian, so data must hold at least eight.
     */
    public static long bytesToLong(byte[] data) {
        long l = 0;
        for (int i = 0; i < 8; i++) {
            l <<= 8;
            l |= data[i] & 0xFF;
        }
        return l;
    }

    public static String ipToString(int ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xFF).append(".")
                .append((ip >> 8) & 0xFF).append(".")
                .append((ip >> 16) & 0xFF).append(".")
                .append((ip >> 24) & 0xFF);
        return sb.toString();
    }

    public static final long randomSeed = randomDigits(6);
    /**
     * Shared by every user of the class; starts at zero.
     */
    public static AtomicLong counter = new AtomicLong(0);
    public static long randomDigits(int count) {
        int result = 0;
        for (int i = 0; i < count; i++) {
            // Digit i is weighted 10^i: digits 3, 0, 7 give 703, which doubles to 1406; six digits
            // stay within int.
            result += new RandomUtil().nextInt(10) * Math.pow(10, i);
        }
        // Kept even: session ids step by 2 from this seed (GpbMessage.createSessionId).
        result *= 2;
        return result;
    }
}
