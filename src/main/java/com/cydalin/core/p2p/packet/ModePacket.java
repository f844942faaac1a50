/*
 * Encodes an outgoing body made of a two-byte value written by ByteUtil.putShort, then the
 * inherited channel byte, then the inherited flag as a fourth byte only when it is non-zero.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.common.util.ByteUtil;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPNoopBody;

public class ModePacket extends SPNoopBody {
    public short value;

    @Override
    public byte[] make() throws IPCPacketMakeException {

        // getLength and the flag test below must agree, so the array is 3 or 4 bytes to match
        // whether the flag byte is written.
        data = new byte[getLength()];
        ByteUtil.putShort(value, data, 0);
        data[2] = channel;
        // The flag byte is only sent when it is set
        if (flag != 0) {
            data[3] = flag;
        }

        return data;
    }

    public int getLength() throws IPCPacketMakeException {
        // flag 0 gives value, value, channel; flag 1 gives four bytes, the last one 1.
        if (flag == 0) {
            return 3;
        }else {
            return 4;
        }
    }

    @Override
    public boolean parse(byte[] data, int offset, int length) throws IPCPacketParseException {
        return false;
    }
}
