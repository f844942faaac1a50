/*
 * Encodes a status body holding an online byte and, only when nonzero, a flag byte, as a one- or
 * two-entry TLV list. parse reads the online byte and takes the flag only when a second entry is
 * present. A zero flag is therefore sent as an absent entry.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPNoopBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

// online|flag (flag is optional)
public class MediaDataWithStatus extends SPNoopBody{
    /**
     * Always written as the first TLV entry.
     */
    public byte online;

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try{
            List<TLVTool.TypedValue> list = new ArrayList<TLVTool.TypedValue>();
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE,this.online));
            // A zero flag is left out, so the body carries one entry; e.g. online 1, flag 0
            // encodes only the online byte.
            if (0 != flag) {
                list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE,this.flag));
            }

            this.data = TLVTool.encode(list);
        }catch(Exception e){
            e.printStackTrace();
            throw new IPCPacketMakeException("make body error");
        }
        return this.data;
    }
    @Override
    public boolean parse(byte[] data, int dataStart, int len) throws IPCPacketParseException {
        // frame size limit
        if(data == null || len > 511986){
            throw new IPCPacketParseException("invalid pkg res!!");
        }

        try{
            List res = TLVTool.parse(data);
            this.online = (Byte)res.get(0);
            // With a single entry the flag is not assigned and keeps whatever value it had before
            // this call.
            if (1 < res.size()) {
                this.flag = (Byte)res.get(1);
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }
}
