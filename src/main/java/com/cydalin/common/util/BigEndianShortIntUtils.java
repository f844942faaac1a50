/*
 * Reads and writes 16- and 32-bit values in big-endian order at a given position in a byte array,
 * most significant byte first.
 */
package com.cydalin.common.util;

public class BigEndianShortIntUtils {
    public static short readShort(byte[] b, int pos) {
        // Each byte is masked with 0xff so a negative byte does not sign-extend: bytes 0x12, 0x34
        // read as 0x1234.
        return (short) (((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff));
    }

    public static int readInt(byte[] b, int pos) {
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    public static void writeShort(short s, byte[] b, int pos) {
        b[pos] = (byte) (s >>> 8);
        b[pos + 1] = (byte) (s >>> 0);
    }

    public static void writeInt(int i, byte[] b, int pos) {
        b[pos] = (byte) (i >>> 24);
        b[pos + 1] = (byte) (i >>> 16);
        b[pos + 2] = (byte) (i >>> 8);
        b[pos + 3] = (byte) (i >>> 0);
    }
}
