/*
 * Encodes a 12-byte seek body: sequence, the inherited flags byte, timestamp, a type byte and
 * offset. The two 4-byte fields are written by ByteUtil.putInt at byte offsets 3 and 8.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.common.util.ByteUtil;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPSeekBody;

public class TimedPacket extends SPSeekBody {

    public short sequence;

    @Override
    public byte[] make() throws IPCPacketMakeException {

        // getLength must stay at 12 or more for the write at byte 8 to fit. The (int) casts keep
        // the low 32 bits of timestamp and offset for their 4-byte fields.
        data = new byte[getLength()];
        // 2b，序列号
        ByteUtil.putShort(sequence, data, 0);

        // 1b，标识
        data[2] = flags;

        //  4b，时间戳
        ByteUtil.putInt((int) timestamp, data, 3);
        // 1b，类型
        data[7] = type;

        // 4b，偏移值
        ByteUtil.putInt((int) offset, data, 8);

        return data;
    }

    @Override
    public boolean parse(byte[] bytes, int off, int len) throws IPCPacketParseException {
        return false;
    }

    public int getLength() throws IPCPacketMakeException {
        return 12;
    }
}
