/*
 * Encodes an outgoing data body in the same 8-byte layout the audio parser reads: codec id, three
 * reserved bytes, a big-endian 32-bit timestamp, then the payload. getLength sizes the buffer and
 * rejects a null payload, so make fails before it allocates anything.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPDataBody;

public class DataPacket extends SPDataBody {
    @Override
    public byte[] make() throws IPCPacketMakeException {

        // Bytes 1 to 3 are never written and stay zero from allocation, which fills the reserved
        // field.
        data = new byte[getLength()];
        // CodecID, followed by 3 reserved bytes
        data[0] = codecId;
        // Timestamp - 32b
        data[4] = (byte) (timeStamp >>> 24);
        // Unsigned shifts put the high byte first; a timestamp of 300 is written as 00 00 01 2C.
        data[5] = (byte) (timeStamp >>> 16);
        data[6] = (byte) (timeStamp >>> 8);
        data[7] = (byte) (timeStamp);

        // Payload
        System.arraycopy(payload, 0, data, 8, payload.length);

        return data;
    }

    public int getLength() throws IPCPacketMakeException {
        if (payload == null) {
            throw new IPCPacketMakeException("Data is NULL!");
        }

        // A 100-byte payload gives a 108-byte body.
        return 8 + payload.length;
    }

    @Override
    public boolean parse(byte[] bytes, int off, int len) throws IPCPacketParseException {
        return false;
    }
}
