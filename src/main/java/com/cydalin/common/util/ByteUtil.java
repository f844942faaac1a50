/*
 * Reads and writes numbers at a given offset of a byte array by passing each call to
 * BigEndianShortIntUtils (short, int) or BigEndianUtils (long, float, double). The two putShort
 * and putInt pairs take the same arguments in two orders; the data-first ones forward to the
 * value-first ones, while putLong, putFloat and putDouble exist only with the data-first order.
 */
package com.cydalin.common.util;

/**
 * Big-endian numbers in byte arrays, as the packets carry them.
 */
public class ByteUtil {

    public static short getShort(byte[] data, int pos) {
        return BigEndianShortIntUtils.readShort(data, pos);
    }

    public static int getInt(byte[] data, int pos) {
        return BigEndianShortIntUtils.readInt(data, pos);
    }

    public static long getLong(byte[] data, int pos) {
        return BigEndianUtils.readLong(data, pos);
    }

    public static float getFloat(byte[] data, int pos) {
        return BigEndianUtils.readFloat(data, pos);
    }

    public static double getDouble(byte[] data, int pos) {
        return BigEndianUtils.readDouble(data, pos);
    }

    public static void putShort(short value, byte[] data, int pos) {
        BigEndianShortIntUtils.writeShort(value, data, pos);
    }

    public static void putInt(int value, byte[] data, int pos) {
        BigEndianShortIntUtils.writeInt(value, data, pos);
    }

    /**
     * Same write as putShort(value, data, pos), with the array first.
     */
    public static void putShort(byte[] data, short value, int pos) {
        putShort(value, data, pos);
    }

    public static void putInt(byte[] data, int value, int pos) {
        putInt(value, data, pos);
    }

    public static void putLong(byte[] data, long value, int pos) {
        BigEndianUtils.writeLong(data, value, pos);
    }

    public static void putFloat(byte[] data, float value, int pos) {
        BigEndianUtils.writeFloat(data, value, pos);
    }

    public static void putDouble(byte[] data, double value, int pos) {
        BigEndianUtils.writeDouble(data, value, pos);
    }
}
