/*
 * Describes a recording's video and audio parameters as thirteen fixed-width TLV entries and
 * decodes them back by position. make and parse must list the fields in the same order and with
 * the same types, because parse indexes the decoded list and casts each element to the type make
 * wrote.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPRecordFileBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 录像文件信息
 */
public class RecordFileBody extends SPRecordFileBody {

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            // When the fields box to Byte, Integer and Short as the casts in TLVTool.encode
            // require, the size is fixed. Six BYTE entries of 2 bytes, five INT entries of 5 and
            // two SHORT entries of 3 give 12 + 25 + 6 = 43 bytes.
            List<TLVTool.TypedValue>  list = new ArrayList<>();
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE, videoCodec));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE, videoFps));
            list.add(new TLVTool.TypedValue(TLVTool.Type.INT, videoTotalLen));
            list.add(new TLVTool.TypedValue(TLVTool.Type.INT, videoTotalFrame));
            list.add(new TLVTool.TypedValue(TLVTool.Type.SHORT, videoWide));
            list.add(new TLVTool.TypedValue(TLVTool.Type.SHORT, videoHigh));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE, audioCodec));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE, audioSoundTrack));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE, audioByteWide));
            list.add(new TLVTool.TypedValue(TLVTool.Type.BYTE, audioFps));
            list.add(new TLVTool.TypedValue(TLVTool.Type.INT, audioKHz));
            list.add(new TLVTool.TypedValue(TLVTool.Type.INT, audioTotalLength));
            list.add(new TLVTool.TypedValue(TLVTool.Type.INT, audioTotalFrame));
            data = TLVTool.encode(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketMakeException("make body error");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data, int pos, int len) throws IPCPacketParseException {
        // Decoding covers data from index 0 to its end.
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }
        try {
            List list = TLVTool.parse(data);
            // The indexes follow make's order: 0 and 1 are the video codec and fps, 2 and 3 the
            // video totals, 4 and 5 the dimensions, 6 to 9 the audio bytes and 10 to 12 the audio
            // ints. A body with fewer than 13 values fails at the first missing index and becomes
            // IPCPacketParseException.
            videoCodec = (byte) list.get(0);
            videoFps = (byte)list.get(1);
            videoTotalLen = (int)list.get(2);
            videoTotalFrame = (int)list.get(3);
            videoWide = (short)list.get(4);
            videoHigh = (short)list.get(5);
            audioCodec = (byte) list.get(6);
            audioSoundTrack = (byte) list.get(7);
            audioByteWide = (byte)list.get(8);
            audioFps = (byte)list.get(9);
            audioKHz = (int)list.get(10);
            audioTotalLength = (int)list.get(11);
            audioTotalFrame = (int)list.get(12);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;
    }

    @Override
    public String toString() {
        return "SpRecordFileBody{" +
                "videoFps=" + videoFps +
                ", videoTotalLen=" + videoTotalLen +
                ", videoTotalFrame=" + videoTotalFrame +
                ", videoHigh=" + videoHigh +
                ", videoWide=" + videoWide +
                ", audioCodec=" + audioCodec +
                ", audioSoundTrack=" + audioSoundTrack +
                ", audioByteWide=" + audioByteWide +
                ", audioFps=" + audioFps +
                ", audioKHz=" + audioKHz +
                ", audioTotalLength=" + audioTotalLength +
                ", audioTotalFrame=" + audioTotalFrame +
                ", videoCodec=" + videoCodec +
                '}';
    }
}
