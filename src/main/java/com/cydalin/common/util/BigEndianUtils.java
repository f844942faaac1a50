/*
 * Big-endian encoding of short, int, long, float and double at an offset in a byte array, with the
 * most significant byte at the lowest index. Floats and doubles are stored as their IEEE bit
 * patterns through floatToIntBits and doubleToLongBits, so each write pairs with the read of the
 * same type.
 */
package com.cydalin.common.util;

public class BigEndianUtils {
    public static void writeShort(byte[] dest, short v, int offset) {
        dest[offset + 0] = (byte) (v >> 8);
        dest[offset + 1] = (byte) (v >> 0);
    }

    public static short readShort(byte[] src, int offset) {
        // The first byte is left unmasked because any sign extension lands above bit 15 and is
        // dropped by the short cast. The second byte must be masked, or a negative byte would set
        // all the high bits.
        return (short) ((src[offset + 0] << 8) | (src[offset + 1] & 0xff));
    }

    public static void writeInt(byte[] dest, int v, int offset) {
        dest[offset + 0] = (byte) (v >> 24);
        dest[offset + 1] = (byte) (v >> 16);
        dest[offset + 2] = (byte) (v >> 8);
        dest[offset + 3] = (byte) (v >> 0);
    }

    public static int readInt(byte[] src, int offset) {
        return ((src[offset + 0] & 0xff) << 24) | ((src[offset + 1] & 0xff) << 16) | ((src[offset + 2] & 0xff) << 8) | (src[offset + 3] & 0xff);
    }

    public static void writeLong(byte[] dest, long v, int offset) {
        dest[offset + 0] = (byte) ((int) (v >> 56));
        dest[offset + 1] = (byte) ((int) (v >> 48));
        dest[offset + 2] = (byte) ((int) (v >> 40));
        dest[offset + 3] = (byte) ((int) (v >> 32));
        dest[offset + 4] = (byte) ((int) (v >> 24));
        dest[offset + 5] = (byte) ((int) (v >> 16));
        dest[offset + 6] = (byte) ((int) (v >> 8));
        dest[offset + 7] = (byte) ((int) (v >> 0));
    }

    public static long readLong(byte[] src, int offset) {
        // Masking with 0xffL widens each byte to long before shifting; an int shift by 56 would
        // use only the low five bits of the distance and move the byte by 24.
        return ((src[offset + 0] & 0xffL) << 56) | ((src[offset + 1] & 0xffL) << 48) | ((src[offset + 2] & 0xffL) << 40)
                | ((src[offset + 3] & 0xffL) << 32) | ((src[offset + 4] & 0xffL) << 24) | ((src[offset + 5] & 0xffL) << 16)
                | ((src[offset + 6] & 0xffL) << 8) | ((src[offset + 7] & 0xffL) << 0);
    }

    public static void writeFloat(byte[] dest, float v, int offset) {
        int i = Float.floatToIntBits(v);
        // Fills from the last index backwards, taking the low byte each time and then shifting
        // right, so the high byte ends up at offset.
        for (int idx = 3; idx >= 0; idx--) {
            dest[offset + idx] = new Integer(i).byteValue();
            i >>= 8;
        }
    }

    public static float readFloat(byte[] bs, int offset) {
        // The intermediate masks clear the sign-extension bits of each newly added byte before the
        // next one is OR-ed in; only the top byte, shifted by 24, can set the sign.
        return Float.intBitsToFloat(((((((bs[offset + 3] & 255) | (bs[offset + 2] << 8)) & 0xffff) | (bs[offset + 1] << 16)) & 0xffffff) | (bs[offset + 0] << 24)));
    }

    public static void writeDouble(byte[] dest, double v, int offset) {
        long l = Double.doubleToLongBits(v);
        for (int idx = 7; idx >= 0; idx--) {
            dest[offset + idx] = Long.valueOf(l).byteValue();
            l >>= 8;
        }
    }

    public static double readDouble(byte[] bs, int offset) {
        // Uses the same masking scheme as readFloat, widened to 64 bits: each byte is cast,
        // shifted and OR-ed in, and the result is masked to the bits filled so far.
        return Double.longBitsToDouble(((((((((((((((bs[offset + 7] & 0xffL) | (((long) bs[offset + 6]) << 8)) & 0xffffL) | (((long) bs[offset + 5]) << 16)) & 0xffffffL) | (((long) bs[offset + 4]) << 24)) & 0xffffffffL) | (((long) bs[offset + 3]) << 32)) & 0xffffffffffL) | (((long) bs[offset + 2]) << 40)) & 0xffffffffffffL) | (((long) bs[offset + 1]) << 48)) & 0xffffffffffffffL) | (((long) bs[offset + 0]) << 56)));
    }
}
