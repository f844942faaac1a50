/*
 * Checks the ByteUtils framing helpers and Crc16 against byte arrays built by hand. The cases are
 * a body prefixed with a two-byte sum and a two-byte length, a header followed by a capped slice
 * of a body, and a larger packet holding big-endian int fields. Integer conversion is checked in
 * both byte orders, along with a CRC round trip through two bytes.
 */
package com.cydalin.bluetooth.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Framing of the messages the app writes to a Bluetooth lock and the CRC of what it reads back. */
public class ByteUtilsTest {

    @Test
    public void messageIsFramedWithChecksumAndLength() {
        byte[] body = {0x01, (byte) 0xff, 0x10};
        byte[] framed = ByteUtils.wrapWithLength(body);
        // checksum 0x0110 (1 + 255 + 16), length 3, then the body
        assertArrayEquals(new byte[]{0x01, 0x10, 0x00, 0x03, 0x01, (byte) 0xff, 0x10}, framed);

        // After the header values 2 and 1 come the bytes 1 and 0. The last argument, 2, limits the
        // copy to the body's first two bytes, so the 7 never appears.
        byte[] packet = ByteUtils.wrapWithHeader(2, 1, new byte[]{9, 8, 7}, 2);
        assertArrayEquals(new byte[]{2, 1, 1, 0, 9, 8}, packet);

        // The 21-byte result holds the first int big-endian at offsets 1 to 4 and the second at 13
        // to 16, with the one body byte last at offset 20. The bytes between are not checked here.
        byte[] wrapped = ByteUtils.wrapPacket(0x01020304, 5, 1, 2, 0x0a0b0c0d, new byte[]{42});
        assertEquals(21, wrapped.length);
        assertEquals(0x01020304, ByteUtils.fromBytesBigEndian(java.util.Arrays.copyOfRange(wrapped, 1, 5)));
        assertEquals(0x0a0b0c0d, ByteUtils.fromBytesBigEndian(java.util.Arrays.copyOfRange(wrapped, 13, 17)));
        assertEquals(42, wrapped[20]);
    }

    @Test
    public void numbersAndCrcAsTheLockSendsThem() {
        // intToBytes keeps the low-order n bytes, most significant first. Width 2 gives 0x12,
        // 0x34, and width 1 keeps only 0x34.
        assertArrayEquals(new byte[]{0x12, 0x34}, ByteUtils.intToBytes(0x1234, 2));
        assertArrayEquals(new byte[]{0x34}, ByteUtils.intToBytes(0x1234, 1));
        // The same two bytes read as 1*256+2 = 258 big-endian and 2*256+1 = 513 little-endian.
        assertEquals(258, ByteUtils.fromBytesBigEndian(new byte[]{1, 2}));
        assertEquals(513, ByteUtils.fromBytesLittleEndian(new byte[]{1, 2}));
        // 0x29B1 is the standard check value of the CRC-16/CCITT-FALSE variant over the ASCII
        // digits 1 to 9.
        assertEquals(0x29B1, Crc16.checksum("123456789".getBytes()));
        // Writing the CRC as two bytes and reading it back big-endian gives the same value, so the
        // two helpers agree on byte order.
        assertEquals(0x29B1, ByteUtils.fromBytesBigEndian(ByteUtils.intToBytes(Crc16.checksum("123456789".getBytes()), 2)));
    }
}
