/*
 * Base body for recording metadata, split into fields prefixed video and audio, all public so that
 * subclasses can fill them when parsing and read them when encoding.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPRecordFileBody extends PacketBody {
    //@formatter:off

    public byte videoFps;
    public int videoTotalLen;
    public int videoTotalFrame;
    public short videoHigh;
    public short videoWide;

    public byte audioCodec;
    public byte audioSoundTrack;
    public byte audioByteWide;
    public byte audioFps;
    public int audioKHz;
    public int audioTotalLength;
    public int audioTotalFrame;
    public byte videoCodec;

    //@formatter:on

    @Override
    public String toString() {
        // Prints every field, with videoCodec last as it is declared, under the label
        // SpRecordFileBody, whose case differs from the class name.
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
