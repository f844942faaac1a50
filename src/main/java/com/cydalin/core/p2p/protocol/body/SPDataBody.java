/*
 * Base media-frame body holding a codec id, a timestamp and payload bytes, with no toString
 * override.
 */
package com.cydalin.core.p2p.protocol.body;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SPDataBody extends PacketBody{

    //@formatter:off
    public byte codecId; //编码格式
    public long timeStamp; //时间戳

    public byte[] payload; //媒体帧数据

    //@formatter:on
}
