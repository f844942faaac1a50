/*
 * Scans a BLE advertising record made of length-type-data structures and returns the data bytes of
 * the first structure whose type matches, or null.
 */
package com.cydalin.bluetooth.util;

import com.cydalin.common.log.Logs;

public class AdvDataParser {
    /**
     * Only the low 8 bits of advField are compared. Example: for {2,0x01,0x06,3,0xFF,0xAA,0xBB}
     * and type 0xFF, the first structure is skipped (i becomes 3), then {0xAA,0xBB} is returned.
     */
    public static final byte[] findAdvField(short advField, byte[] scanRecord) {
        int i = 0;
        while (i < scanRecord.length) {
            final int subStructure_length;
            final byte subStructure_flag;
            try {
                // The length is a signed byte, so values above 127 become negative and end the
                // scan with null.
                subStructure_length = scanRecord[i];
                // A length byte at the very end has no type byte after it; the resulting index
                // exception yields null.
                subStructure_flag = scanRecord[i + 1];
            } catch (Exception e) {
                Logs.debug("ParseLeAdvData", "There is a exception here.");
                return null;
            }
            if (subStructure_length <= 0) {
                return null;
            }
            if (subStructure_flag == (byte) advField) {
                // If the declared data runs past the record's end, null is returned instead of a
                // truncated copy.
                if (subStructure_length - 1 > scanRecord.length - (i + 2)) {
                    return null;
                }
                byte[] buff = new byte[subStructure_length - 1];
                for (int j = 0; j < buff.length; j++) {
                    buff[j] = scanRecord[i + 2 + j];
                }
                return buff;
            } else {
                i += (subStructure_length + 1);
                if (i >= scanRecord.length)
                    return null;
            }
        }
        return null;
    }
}
