/*
 * Decodes an incoming image body: a one-byte name length, three reserved bytes, a UTF-8 name of
 * that length, then the image data copied into payload. Bad input is logged and reported by
 * returning false rather than by throwing, so callers must check the result.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPStringBody;

import java.io.UnsupportedEncodingException;

public class ImagePacket extends SPStringBody {
    /**
     * Holds the raw signed byte, so a name length of 200 reads as -56 here; parse uses an unsigned
     * copy for its own arithmetic.
     */
    public byte nameLength = 0;

    /**
     * parse leaves this untouched; toString shows it next to the name.
     */
    public String channelName;

    @Override
    public boolean parse(byte[] data, int offset, int length) throws IPCPacketParseException {

        if (data == null || length <= 8 || length > 500 * 1024 - HeaderPacket.HEADER_LENGTH) {
            Logs.error("WsIPCImg", "invalid img pkg res!!");
            return false;
        }

        // u8 name length, 3 reserved bytes, UTF-8 name, then the image data
        int pos = offset;

        this.nameLength = data[pos];
        // Masking with 0xFF gives the unsigned length, 0 to 255.
        int nameLength = data[pos] & 0xFF;

        // Requiring nameLength < length - 4 leaves at least one byte of image data after the
        // prefix and the name.
        if (nameLength < 0 || nameLength > 512 || nameLength >= length - 4) {
            Logs.error("WsIPCImg", "invalid img pkg no len:" + nameLength);
            return false;
        }

        // Skips the length byte and the three reserved bytes.
        pos += 4;

        byte[] nameb = new byte[nameLength];
        System.arraycopy(data, pos, nameb, 0, nameLength);

        try {
            // If decoding fails, the error is logged, name keeps its earlier value and parsing
            // still goes on.
            name = new String(nameb, "UTF-8");
            // trim drops leading and trailing spaces and control characters, such as zero padding
            // in the name field.
            name = name.trim();
        } catch (UnsupportedEncodingException e) {
            Logs.error("WsIPCImg", "parse img name err:" + nameLength);
        }

        // Body
        payload = new byte[length - nameLength - 4];
        // For length 100 and a 10-byte name, the payload is the 86 bytes starting at offset + 14.
        System.arraycopy(data, pos + nameLength, payload, 0, length - nameLength - 4);

        return true;
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        return new byte[0];
    }

    @Override
    public String toString() {
        return "IB{" +
                "fNo=" + name +
                ",ca=" + channelName +
                '}';
    }
}
