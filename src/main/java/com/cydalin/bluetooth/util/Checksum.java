package com.cydalin.bluetooth.util;

/**
 * The 16-bit checksum put in front of a message sent to the lock: the sum of its bytes (unsigned),
 * keeping the low 16 bits.
 */
public class Checksum {

    public static int calculate(byte[] data) {
        int sum = 0;
        if (data != null) {
            for (byte b : data) {
                sum += b & 0xFF;
            }
        }
        return sum & 0xFFFF;
    }
}
