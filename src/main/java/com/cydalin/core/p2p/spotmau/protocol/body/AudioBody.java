/*
 * Serialises an audio frame as three TLV entries, in order a codec byte, a long timestamp and the
 * binary payload, and reads them back in that order. make stores the encoded bytes in data as well
 * as returning them. parse decodes the whole array and assigns the values by position.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPAudioBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频数据体
 */
public class AudioBody extends SPAudioBody {

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            List<TypedValue>  list = new ArrayList<>();
            list.add(new TypedValue(TLVTool.Type.BYTE, codecId));
            list.add(new TypedValue(TLVTool.Type.LONG, timeStamp));
            list.add(new TypedValue(TLVTool.Type.BINARY, payload));
            // A null payload makes TLVTool fail while sizing the output, which surfaces here as
            // IPCPacketMakeException.
            data = TLVTool.encode(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketMakeException("make body error");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data, int pos, int len) throws IPCPacketParseException {
        // Only a null array and the length cap are checked here, and TLVTool.parse decodes data
        // from index 0 to its end.
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }
        try {
            List list = TLVTool.parse(data);
            // A value of the wrong boxed type or a missing entry throws inside the try and is
            // rethrown as IPCPacketParseException.
            codecId = (byte)list.get(0);
            timeStamp = (long)list.get(1);
            payload = (byte[])list.get(2);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }

    @Override
    public String toString() {
        return "SpAudioBody{" +
                "codecId=" + codecId +
                ", timeStamp=" + timeStamp +
                '}';
    }

}
