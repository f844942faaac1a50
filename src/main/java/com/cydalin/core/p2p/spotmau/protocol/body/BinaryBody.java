/*
 * Wraps a payload in a single BINARY TLV entry and unwraps it again. The encoded form is 5 bytes
 * longer than the payload, so 100 payload bytes become 105.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPPayloadBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 二进制数据体
 */
public class BinaryBody extends SPPayloadBody {

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            List<TLVTool.TypedValue> list = new ArrayList<>();
            list.add(new TLVTool.TypedValue(TLVTool.Type.BINARY, payload));
            // The result is kept in data as well as returned to the caller.
            data = TLVTool.encode(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketMakeException("make body error");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data, int pos, int len) throws IPCPacketParseException {
        // TLVTool.parse decodes data from index 0, so the body must start at the beginning of the
        // array.
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }
        try {
            List list = TLVTool.parse(data);
            // The first decoded value must be a byte array. Otherwise the cast fails and is
            // rethrown as IPCPacketParseException.
            payload = (byte[]) list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }
}
