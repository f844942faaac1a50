/*
 * Big-endian byte helpers built on intToBytes: three framers add a checksum-and-length prefix, a
 * fixed four-byte header, or a 20-byte packet header, and two decoders turn byte arrays back into
 * ints.
 */
package com.cydalin.bluetooth.util;

public class ByteUtils {

    /**
     * 头部增长度
     */
    public static byte[] wrapWithLength(byte[] buf) {
        if (buf == null) {
            return null;
        }
        final int HEAD_LENGTH = 4;

        // Layout: checksum in bytes 0–1, payload length in bytes 2–3, then the payload. A 3-byte
        // buf gives 7 bytes with length bytes 0x00,0x03. Lengths over 65535 keep only their low 16
        // bits.
        byte[] outByteArray = new byte[buf.length + HEAD_LENGTH];
        // checkSum 2 byte
        System.arraycopy(ByteUtils.intToBytes(Checksum.calculate(buf), 2), 0, outByteArray, 0, 2);
        System.arraycopy(ByteUtils.intToBytes(buf.length, 2), 0, outByteArray, 0 + 2, 2);
        System.arraycopy(buf, 0, outByteArray, HEAD_LENGTH, buf.length);
        return outByteArray;
    }

    /**
     * 头部增四个字节
     */
    public static byte[] wrapWithHeader(int header1, int header2, byte[] buf, int length) {
        if (buf == null) {
            return null;
        }
        final int HEAD_LENGTH = 4;

        // Only the first length bytes of buf are copied. A length larger than buf.length makes
        // arraycopy throw IndexOutOfBoundsException. Bytes 2 and 3 are always 1 and 0.
        byte[] outByteArray = new byte[length + HEAD_LENGTH];
        System.arraycopy(ByteUtils.intToBytes(header1, 1), 0, outByteArray, 0, 1);
        System.arraycopy(ByteUtils.intToBytes(header2, 1), 0, outByteArray, 0 + 1, 1);
        System.arraycopy(ByteUtils.intToBytes(1, 1), 0, outByteArray, 0 + 2, 1);
        System.arraycopy(ByteUtils.intToBytes(0, 1), 0, outByteArray, 0 + 3, 1);
        System.arraycopy(buf, 0, outByteArray, HEAD_LENGTH, length);
        return outByteArray;
    }


    /**
     * 包装包即包头+包内容
     */
    public static byte[] wrapPacket(int msgId, int bufLen, int packIndex, int packCount, int packCrc, byte[] buf) {
        if (buf == null) {
            return null;
        }
        final int HEAD_LENGTH = 20;// 默认包头长度

        int oneUnit = 1;
        // Layout: byte 0 zero, msgId 1–4, bufLen 5–6, packIndex 7–8, packCount 9–12, packCrc
        // 13–16, zeros 17–19, payload from 20. bufLen is written as passed, not taken from
        // buf.length.
        byte[] outByteArray = new byte[buf.length + HEAD_LENGTH];
        System.arraycopy(ByteUtils.intToBytes(0, oneUnit), 0, outByteArray, 0, oneUnit);
        System.arraycopy(ByteUtils.intToBytes(msgId, 4), 0, outByteArray, 1, 4);
        System.arraycopy(ByteUtils.intToBytes(bufLen, 2), 0, outByteArray, 5, 2);
        System.arraycopy(ByteUtils.intToBytes(packIndex, 2), 0, outByteArray, 7, 2);
        System.arraycopy(ByteUtils.intToBytes(packCount, 4), 0, outByteArray, 9, 4);
        System.arraycopy(ByteUtils.intToBytes(packCrc, 4), 0, outByteArray, 13, 4);
        System.arraycopy(ByteUtils.intToBytes(0, 3), 0, outByteArray, 17, 3);
        System.arraycopy(buf, 0, outByteArray, HEAD_LENGTH, buf.length);

        return outByteArray;
    }

    public static byte[] intToBytes(int num, int byteNum) {
        byte[] byteArray = new byte[byteNum];
        for (int ix = 0; ix < byteArray.length; ++ix) {
            int offset = (ix) * 8;
            // byte 自动截取低八位
            byteArray[byteArray.length - 1 - ix] = (byte) ((num >> offset));
        }
        return byteArray;
    }

    /**
     * 大端转换
     */
    public static int fromBytesBigEndian(byte[] bytes) {
        int sum = 0;
        if (bytes == null) {
            return sum;
        }
        int len = bytes.length;
        for (int j = 0; j < len; j++) {
            // byte 自动截取低八位
            sum = sum + ((bytes[len - 1 - j] & 0xFF) << 8 * j);
        }
        return sum;
    }

    /**
     * 小端端转换
     */
    public static int fromBytesLittleEndian(byte[] bytes) {
        int sum = 0;
        if (bytes == null) {
            return sum;
        }
        int len = bytes.length;
        for (int j = 0; j < len; j++) {
            // byte 自动截取低八位
            sum = sum + ((bytes[j] & 0xFF) << 8 * j);
        }
        return sum;
    }
}
