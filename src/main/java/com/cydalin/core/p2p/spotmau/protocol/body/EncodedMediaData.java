/*
 * Serializes a media frame body as a TLV list of codec id byte, long timestamp, key byte, online
 * byte and binary payload, and parses the same positional list back into the inherited fields.
 * make encodes into the inherited data field and returns it. parse rejects a null array or a len
 * above 511986, then reads entries by position, so the order in both methods must stay in step.
 * Any encoding or cast failure is rethrown as the packet make or parse exception.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

//lng header|type|timestamp|key|online|bin
public class EncodedMediaData extends SPStatusBody{

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try{
            List<TLVTool.TypedValue> list = new ArrayList<TLVTool.TypedValue>();
            // Entry order here fixes the indices that parse reads back: 0 codecId, 1 timeStamp, 2
            // key, 3 online, 4 payload.
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE,this.codecId));
            list.add(new TLVTool.TypedValue(TLVTool.Type.LONG,this.timeStamp));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE,this.key));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE,this.online));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BINARY,this.payload));
            this.data = TLVTool.encode(list);
        }catch(Exception e){
            // The cause is only printed; callers get a generic make exception without it.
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
            // Here data is the parameter, which shadows the field. It holds five positional
            // entries in the same order make writes them: type, timeStamp, key, online, data2.
            List res = TLVTool.parse(data);
            // Each cast assumes the TLV type at that index; a shorter list or a different type
            // throws, which the catch turns into a parse exception.
            this.codecId = (Byte)res.get(0);
            this.timeStamp = (Long)res.get(1);
            this.key = (Byte)res.get(2);
            this.online = (Byte)res.get(3);
            this.payload = (byte[])res.get(4);

        }catch(Exception e){
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }

    @Override
    public boolean isKeyValid() {
        // Only a key byte equal to 1 counts as valid; 0 or any other value returns false.
        return (1 == this.key);
    }

    @Override
    public String toString(){
        // Only online, key and timestamp are printed; codec id and payload are left out.
        return "EncodedMediaData{" +
                "online=" + online +
                ", key=" + key +
                ", t=" + timeStamp +
                '}';
    }
}
