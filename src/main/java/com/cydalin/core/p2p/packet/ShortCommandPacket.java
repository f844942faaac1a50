/*
 * Encodes a two-byte command body that holds code with its high byte first; getLength fixes the
 * size at 2 and make allocates from it.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPCtrlBody;

public class ShortCommandPacket extends SPCtrlBody {

    public short code;

    @Override
    public byte[] make() throws IPCPacketMakeException {

        // A code of 0x0102 is written as 01 02; the shift and byte casts keep only the two bytes
        // needed.
        data = new byte[getLength()];

        // Cmd
        data[0] = (byte) (code >>> 8);
        data[1] = (byte) code;

        return data;
    }

    @Override
    public boolean parse(byte[] data, int offset, int length) throws IPCPacketParseException {
        if (data == null || length != 2) {
            return false;
        }

        return false;
    }

    public int getLength() throws IPCPacketMakeException {
        return 2;
    }
}
