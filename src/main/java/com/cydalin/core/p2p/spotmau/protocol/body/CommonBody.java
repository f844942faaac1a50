/*
 * Carries a single short status as one SHORT TLV entry, which takes 3 bytes on the wire: the type
 * byte and two value bytes. parse reads that entry back into status.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPCtrlBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class CommonBody extends SPCtrlBody {
    /**
     * Autoboxed to Short when placed in the list, which is the class that the short cast in encode
     * requires.
     */
    public short status;

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            List<TLVTool.TypedValue> list = new ArrayList<>();
            list.add(new TLVTool.TypedValue(TLVTool.Type.SHORT, status));
            data = TLVTool.encode(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketMakeException("make body error");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data, int pos, int len) throws IPCPacketParseException {
        // Decoding starts at index 0 of data, so the body has to occupy the front of the array.
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }
        try {
            List list = TLVTool.parse(data);
            // The cast needs the first element to be a Short, which only SHORT decoding produces.
            // An empty body or another type ends in IPCPacketParseException.
            status = (short) list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }

    @Override
    public String toString() {
        return "CommonBody{" +
                "status=" + status +
                '}';
    }
}
