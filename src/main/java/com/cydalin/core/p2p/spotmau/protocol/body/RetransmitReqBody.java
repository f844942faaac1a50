/*
 * Encodes a request as four TLV entries, in order a flags byte, a long timestamp, a type byte and
 * a long offset, and parse assigns them back in that same order.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPSeekBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频和音频重传请求
 */
public class RetransmitReqBody extends SPSeekBody {
    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            List<TLVTool.TypedValue> list = new ArrayList<>();
            // If flags and type box to Byte and timestamp and offset to Long, as the casts in
            // encode require, the body is 2 + 9 + 2 + 9 = 22 bytes.
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE, flags));
            list.add(new TLVTool.TypedValue(TLVTool.Type.LONG, timestamp));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE, type));
            list.add(new TLVTool.TypedValue(TLVTool.Type.LONG, offset));
            data = TLVTool.encode(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketMakeException("make body error");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data, int pos, int len) throws IPCPacketParseException {
        // The body is decoded from index 0 of data.
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }
        try {
            List list = TLVTool.parse(data);
            // The long casts at indexes 1 and 3 succeed only for a Long, so an INT entry in either
            // place fails and becomes IPCPacketParseException.
            flags = (byte) list.get(0);
            timestamp = (long)list.get(1);
            type = (byte) list.get(2);
            offset = (long)list.get(3);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }

    @Override
    public String toString() {
        return "SpRetransmiteReqBody{" +
                "videoCount=" + flags +
                ", videoTimestamp=" + timestamp +
                ", audioCount=" + type +
                ", audioTimestamp=" + offset +
                '}';
    }
}
