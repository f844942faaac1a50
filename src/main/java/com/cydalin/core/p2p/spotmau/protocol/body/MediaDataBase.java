/*
 * Builds and reads a plain media data body as a three-entry TLV list: codec id byte, long
 * timestamp and binary payload. make stores the encoded bytes in the inherited data field and
 * returns them. parse first rejects a null array or len over 511986, then reads the entries back
 * by index. The index order in parse must match the add order in make.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPDataBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

//lng header|type|timestamp|bin
public class MediaDataBase extends SPDataBody{
    @Override
    public byte[] make() throws IPCPacketMakeException {
        try{
            List<TLVTool.TypedValue> list = new ArrayList<TLVTool.TypedValue>();
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE,codecId));
            list.add(new TLVTool.TypedValue(TLVTool.Type.LONG,timeStamp));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BINARY,payload));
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
            // Index 2 must hold the binary payload; fewer than three entries or a wrong type makes
            // a cast or get throw, rethrown below as a parse exception.
            List res = TLVTool.parse(data);
            this.codecId = (Byte)res.get(0);
            this.timeStamp = (Long)res.get(1);
            this.payload = (byte[])res.get(2);
        }catch(Exception e){
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }
}
