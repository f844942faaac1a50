/*
 * Decodes an incoming audio body. The body is a one-byte codec id, three reserved bytes and a
 * big-endian 32-bit timestamp, followed by the raw audio, which is copied into its own payload
 * array. The size limit is tied to HeaderPacket.HEADER_LENGTH, so a body plus its header stays
 * within 500 KiB.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPAudioBody;

public class AudioPacket extends SPAudioBody {

    @Override
    public boolean parse(byte[] bytes, int offset, int length)
            throws IPCPacketParseException {
        // length must exceed the 8-byte prefix so the payload has at least one byte, and may be at
        // most 512000 - 8 = 511992.
        if (bytes == null || length <= 8 || length > 500 * 1024 - HeaderPacket.HEADER_LENGTH) {
            throw new IPCPacketParseException("invalid audio pkg res!!");
        }
        // u8 CodecID, 3 reserved bytes, u32 TimeStamp (big-endian), then the audio data

        codecId = bytes[offset];

        // Each byte is masked with 0xff before shifting so a negative signed byte does not fill
        // the upper bits with ones; bytes 00 00 01 2C give 300.
        timeStamp = ((bytes[offset + 4] & 0xff) << 24);
        timeStamp |= ((bytes[offset + 5] & 0xff) << 16);
        timeStamp |= ((bytes[offset + 6] & 0xff) << 8);
        timeStamp |= (bytes[offset + 7] & 0xff);

        // For length 20 the payload is the 12 bytes starting at offset + 8.
        payload = new byte[length - 8];
        System.arraycopy(bytes, offset + 8, payload, 0, payload.length);

        return true;
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        return null;
    }


    @Override
    public String toString() {
        return "SPAudio{" +
                "codecId=" + codecId +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
