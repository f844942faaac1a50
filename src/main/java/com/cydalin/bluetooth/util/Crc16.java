package com.cydalin.bluetooth.util;

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) of the lock's message bodies.
 */
public class Crc16 {

    public static int checksum(byte[] data) {
        int crc = 0xFFFF;
        if (data == null) {
            return crc;
        }
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
