/*
 * Builds and reads the fixed 14-byte header that comes before a packet body. make lays out the
 * label, version, sequence, body length, proto and control type id with writeInt, and parse reads
 * the same offsets back with readInt, then rejects body lengths outside the allowed range. Each
 * new header takes the next value of a counter shared by all instances, so sequence numbers rise
 * across the process starting at 1. headerLength reports the same 14 bytes that make allocates and
 * parse requires.
 */
package com.cydalin.core.p2p.spotmau.protocol;

import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.ProtocolDefines;

import java.util.concurrent.atomic.AtomicInteger;

public class PacketHeader extends BaseIPCHeader {
    /**
     * Both constructors draw from this one counter. getAndIncrement is atomic, so headers built on
     * different threads get distinct sequence numbers until the int wraps.
     */
    private static final AtomicInteger sequenceCounter = new AtomicInteger(1);

    public byte label = (byte)0xAA;

    public int sequence;

    public PacketHeader() {
        super();
        sequence = sequenceCounter.getAndIncrement();
    }

    public PacketHeader(byte proto) {
        super(proto);
        sequence = sequenceCounter.getAndIncrement();
    }

    @Override
    public byte[] make() {
        // Bytes 0 to 11 are filled below, and bytes 12 and 13 stay zero.
        byte[] data = new byte[14]; // 固定长度 14
        int pos = 0;
        data[pos++] = label;
        data[pos++] = version;
        // The sequence takes bytes 2 to 5 and the body length bytes 6 to 9, which puts proto at
        // byte 10 and the control type id at byte 11.
        writeInt(sequence, data, pos);
        pos += 4;

        writeInt(bodyLength, data, pos);
        pos += 4;
        data[pos++] = proto;
        data[pos] = ctrlType.id;
        return data;
    }

    @Override
    public void parse(byte[] buf, int start, int len) throws IPCPacketParseException {
        // The buffer must hold at least 14 bytes counted from start.
        if (start < 0 || buf == null || buf.length < start + 14) {
            throw new IPCPacketParseException("invalid pkg header empty!!");
        }
        int pos = start;
        label = buf[pos++];
        version = buf[pos++];
        sequence = readInt(buf, pos);

        // The fields after the sequence are read at fixed offsets from start rather than through
        // pos, matching the layout make writes.
        proto = buf[start + 10];
        ctrlType = ProtocolDefines.SPCtrlType.valueOf(buf[start + 11]);
        bodyLength = readInt(buf, start + 6);

        // A negative value appears when the top bit of byte 6 is set, for example 0x80 in that
        // byte.
        if (bodyLength < 0 || bodyLength > 511986) {
            throw new IPCPacketParseException("invalid pkg body length:" + bodyLength);
        }

    }

    /**
     * Writes i with the most significant byte first, so 0x01020304 becomes the bytes 01 02 03 04.
     */
    private void writeInt(int i, byte[] buf, int pos) {
        byte[] divBuf = new byte[4];
        divBuf[0] = (byte) (i >>> 24);
        divBuf[1] = (byte) (i >>> 16);
        divBuf[2] = (byte) (i >>> 8);
        divBuf[3] = (byte) i;
        System.arraycopy(divBuf, 0, buf, pos, 4);
    }

    /**
     * Masking with 0xff stops sign extension, so a byte 0xFF adds 255 rather than -1.
     */
    private int readInt(byte[] buf, int pos) {
        int ret = 0;
        ret = ((buf[pos++] & 0xff) << 24);
        ret |= ((buf[pos++] & 0xff) << 16);
        ret |= ((buf[pos++] & 0xff) << 8);
        ret |= (buf[pos++] & 0xff);
        return ret;
    }

    @Override
    public String toString() {
        return "PacketHeader{" +
                "proto=" + proto +
                ", num=" + ctrlType +
                ", bdlen=" + bodyLength +
                ", type=" + ctrlType.id +
                ", version=" + version +
                ", label=" + label +
                '}';
    }

    @Override
    public int headerLength() {
        return 14;
    }

}
