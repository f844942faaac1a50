package com.cydalin.core.p2p.protocol;

/**
 * 数据包体的抽象, 具体数据格式可以自己决定
 */
public abstract class PacketBody {

    /**
     * 包内数据
     */
    public byte[] data;

    /**
     * 从二进制生成包体数据，可以在此对包体数据的内容进行解析
     *
     * @param data   源二进制数据
     * @param offset 有效数据偏移
     * @param avail  有效数据长度
     * @throws IPCPacketParseException 解析失败异常
     */
    public abstract boolean parse(byte[] data, int offset, int avail) throws IPCPacketParseException;

    /**
     * 从包体数据生成二进制，可以在此对包体数据的内容进行编码
     */
    public abstract byte[] make() throws IPCPacketMakeException;
}
