/*
 * Encodes a two-byte request body: value is written by ByteUtil.putShort into a fresh array sized
 * by getLength, which is also kept in the inherited data field.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.common.util.ByteUtil;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPReservedBody;

public class ShortRequestPacket extends SPReservedBody {

    public short value;

    @Override
    public byte[] make() throws IPCPacketMakeException {

        data = new byte[getLength()];
        ByteUtil.putShort(value, data, 0);

        return data;
    }

    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        return false;
    }

    /**
     * Fixed size; make relies on this being at least 2 so that putShort fits.
     */
    public int getLength() throws IPCPacketMakeException {
        return 2;
    }
}
