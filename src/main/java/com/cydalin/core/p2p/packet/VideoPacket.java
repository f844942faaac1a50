/*
 * Decodes an incoming video frame body: codec id, online byte, key byte, one reserved byte, a
 * big-endian 32-bit timestamp, then the frame data copied into payload. Invalid input is logged
 * and reported by returning false instead of throwing.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;

public class VideoPacket extends SPStatusBody {

    @Override
    public boolean parse(byte[] data, int offset, int length) throws IPCPacketParseException {
        // length must exceed the 8-byte prefix so at least one byte of frame data follows, and may
        // be at most 511992.
        if (data == null || length <= 8 || length > 500 * 1024 - HeaderPacket.HEADER_LENGTH) {
            Logs.error("WsIPCSPV", "invalid video pkg res!!");
            return false;
        }
        // u8 CodecID, u8 Online, u8 Key, 1 reserved byte, u32 t (big-endian), then the frame data

        codecId = data[offset];
        // online and key are stored as raw bytes.
        online = data[offset + 1];
        key = data[offset + 2];

        // Masking with 0xff keeps each byte unsigned; bytes 00 00 03 E8 give 1000.
        timeStamp = ((data[offset + 4] & 0xff) << 24);
        timeStamp |= ((data[offset + 5] & 0xff) << 16);
        timeStamp |= ((data[offset + 6] & 0xff) << 8);
        // 时间戳
        timeStamp |= (data[offset + 7] & 0xff);

        // For length 1008 the frame data is the 1000 bytes starting at offset + 8.
        payload = new byte[length - 8];
        System.arraycopy(data, offset + 8, payload, 0, payload.length);

        return true;
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        return null;
    }

    @Override
    public String toString() {
        return "VB" + "{" +
                "online=" + online +
                ", key=" + key +
                ", t=" + timeStamp +
                '}';
    }
}
