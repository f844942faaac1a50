/*
 * Decodes a fixed 32-byte record describing a recorded file. It holds a sequence number, then the
 * video codec, frame rate, length, frame count, width and height, then the audio codec, track,
 * sample width, frame rate, sample rate, length and frame count. Multi-byte fields are read with
 * ByteUtil at fixed offsets from the start of the record. The two total-length fields are
 * multiplied by 1000 after reading.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.common.util.ByteUtil;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPRecordFileBody;

public class RecordFileInfoPacket extends SPRecordFileBody {

    /**
     * Declared here; the other fields that parse fills come from SPRecordFileBody.
     */
    public short sequence;


    @Override
    public byte[] make() throws IPCPacketMakeException {
        return new byte[0];
    }

    @Override
    public boolean parse(byte[] data, int offset, int length) throws IPCPacketParseException {
        // Accepts 32 to 511992 bytes and requires offset + length to fit in the array. The test is
        // written as offset > data.length - length so the sum cannot overflow. Bytes past the
        // first 32 are not read.
        if (data == null || length < 32 || length > 500 * 1024 - HeaderPacket.HEADER_LENGTH
                || offset < 0 || offset > data.length - length) {
            throw new IPCPacketParseException("invalid video pkg res!!");
        }

        // 序列号
        sequence = ByteUtil.getShort(data, offset);
        // The single-byte fields at offsets 2 and 3 are kept as raw signed bytes.
        videoCodec = data[offset + 2];
        videoFps = data[offset + 3];
        // Reads bytes 4 to 7; a stored 90 becomes 90000.
        videoTotalLen = ByteUtil.getInt(data, offset + 4) * 1000;
        // 视频总帧数
        videoTotalFrame = ByteUtil.getInt(data, offset + 8);
        // 视频宽
        videoWide = ByteUtil.getShort(data, offset + 12);
        // 视频高
        videoHigh = ByteUtil.getShort(data, offset + 14);
        // 音频编码
        audioCodec = data[offset + 16];
        // 音频音轨
        audioSoundTrack = data[offset + 17];
        // 音频位宽
        audioByteWide = data[offset + 18];
        // 音频帧率
        audioFps = data[offset + 19];
        // 音频采样频率。
        audioKHz = ByteUtil.getInt(data, offset + 20);
        // 音频总时长
        audioTotalLength = ByteUtil.getInt(data, offset + 24) * 1000;
        // 音频总帧数
        audioTotalFrame = ByteUtil.getInt(data, offset + 28);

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
