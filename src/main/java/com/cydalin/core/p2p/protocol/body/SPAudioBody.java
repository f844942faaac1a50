/*
 * Base audio frame body holding a codec, a timestamp and frame bytes; toString leaves out the
 * payload.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPAudioBody extends PacketBody {
    //@formatter:off
    public byte codecId; //编码格式
    public long timeStamp; //时间戳
    public byte[] payload; //音频帧数据
    //@formatter:on

    public String toString() {
        return "SPAudio{" +
                "codecId=" + codecId +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
