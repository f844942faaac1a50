package com.cydalin.spotmau.coredev.gpb.communitcation.codec;

import java.nio.ByteBuffer;

/**
 * gpb:消息编解码接口
 *
 */
public interface MessageCodec {

    /**
     * 将字节块数据解码为对象
     *
     * @param buffer 字节缓冲区
     * @return 协议对象
     * @throws Exception 字节块数据解码为对象时产生异常
     */
    Object decode(ByteBuffer buffer) throws Exception;

    /**
     * 将协议对象编码为字节块数据
     *
     * @param message 协议对象
     * @return 字节块数据
     * @throws Exception 将协议对象编码时产生异常
     */
    byte[] encode(Object message) throws Exception;
}
