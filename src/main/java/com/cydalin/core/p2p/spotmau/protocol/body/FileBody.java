/*
 * Encodes a name and a binary payload as a STRING entry followed by a BINARY entry, and parse
 * reads them back by index in that same order.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class FileBody extends com.cydalin.core.p2p.protocol.body.SPStringBody {

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            List<TLVTool.TypedValue> list = new ArrayList<>();
            // The name is written as UTF-8 without a terminator. A null name or payload fails
            // while the output is being sized and becomes IPCPacketMakeException.
            list.add(new TLVTool.TypedValue(TLVTool.Type.STRING, name));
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
        // TLVTool.parse reads data from index 0 to its end.
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }
        try {
            List list = TLVTool.parse(data);
            // If the entries arrive in another order, the casts throw ClassCastException, which is
            // rethrown as IPCPacketParseException.
            name = (String) list.get(0);
            payload = (byte[])list.get(1);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }

    @Override
    public String toString() {
        return "IB{" +
                "fNo=" + name +
                '}';
    }


}
