/*
 * Builds and reads the fixed 8-byte header that comes before each body. The header holds a
 * protocol byte, a version, a control-type id, one reserved zero byte and the body length as a
 * big-endian 32-bit integer. parse fills the same fields that make writes, so a parsed header
 * re-encodes in the same layout.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.ProtocolDefines;

public class HeaderPacket extends BaseIPCHeader {

    /**
     * Body parsers subtract this from their 500 KiB ceiling, so a change here also shifts their
     * size limits.
     */
    public static int HEADER_LENGTH = 8;

    public HeaderPacket() {
    }

    public HeaderPacket(byte proto) {
        super(proto);
    }

    @Override
    public byte[] make() {
        // All eight bytes are set explicitly, including the reserved one.
        byte[] data = new byte[HEADER_LENGTH];

        // Proto
        data[0] = proto;

        // Version
        data[1] = version;

        // Ctrl type
        data[2] = ctrlType.id;

        // Reserved
        data[3] = (byte) 0x0;

        // Payload length
        byte[] len = new byte[4];
        // A bodyLength of 1024 becomes 00 00 04 00 in bytes 4 to 7.
        len[0] = (byte) (bodyLength >>> 24);
        len[1] = (byte) (bodyLength >>> 16);
        len[2] = (byte) (bodyLength >>> 8);
        len[3] = (byte) (bodyLength);

        System.arraycopy(len, 0, data, 4, len.length);

        return data;
    }

    @Override
    public void parse(byte[] data, int offset, int len) throws IPCPacketParseException {

        // Requires 8 readable bytes from offset, checked against the array's length.
        if (offset < 0 || data == null || data.length < offset + 8) {
            throw new IPCPacketParseException("invalid pkg header empty!!");
        }

        // Proto
        proto = data[offset + 0];
        // Version
        version = data[offset + 1];
        // Ctrl type
        ctrlType = ProtocolDefines.SPCtrlType.valueOf(data[offset + 2]);

        // Payload length
        int spHi = (data[offset + 4] & 0xff) << 24;
        // Masking with 0xff keeps each byte unsigned before it is shifted into place; bytes 00 00
        // 04 00 decode to 1024.
        spHi |= (data[offset + 5] & 0xff) << 16;
        spHi |= (data[offset + 6] & 0xff) << 8;
        spHi |= (data[offset + 7] & 0xff);
        bodyLength = spHi;
    }

    @Override
    public int headerLength() {
        return HEADER_LENGTH;
    }
}
