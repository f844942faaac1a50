/*
 * Prefixes a binary payload with a short type code, encoded as a SHORT entry followed by a BINARY
 * entry. A 10-byte payload gives a body of 3 + 5 + 10 = 18 bytes.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPPayloadBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class ShortBinaryBody extends SPPayloadBody {
    /**
     * Written first and read back from index 0. As a short field it boxes to Short, which matches
     * the cast in encode.
     */
    public short typeCode;

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            List<TLVTool.TypedValue> list = new ArrayList<>();
            list.add(new TLVTool.TypedValue(TLVTool.Type.SHORT, typeCode));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BINARY, payload));
            data = TLVTool.encode(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketMakeException("make body error");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data, int pos, int len) throws IPCPacketParseException {
        // TLVTool.parse reads data from index 0, so the body must start at the front of the array.
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }
        try {
            List list = TLVTool.parse(data);
            // A missing entry or a type other than SHORT then BINARY fails the casts and is
            // rethrown as IPCPacketParseException.
            typeCode = (short) list.get(0);
            payload = (byte[]) list.get(1);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }
}
