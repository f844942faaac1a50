/*
 * Pairs a header with a body. make encodes the body first so its length goes into the header, then
 * places the header and body bytes back to back in data.
 */
package com.cydalin.core.p2p.protocol;

/**
 * 数据包处理
 * 如果需要对数据包扩展功能，提供了以下方式:
 * 1.继承BaseIPCHeader，实现parse方法和make方法，以及headerLength方法，处理包头.
 * 2.继承PacketBody,实现parse方法和make方法，处理包体.
 * 如果以上操作仍然不能满足需求，可以自行继承IpcPacket来处理所有的数据.
 */
public class IpcPacket {
    /**
     * 包头
     */
    public BaseIPCHeader header;
    /**
     * 包体
     */
    public PacketBody body;
    /**
     * 包数据，包括包头和包体数据
     */
    public byte[] data;

    /**
     * 解析包，将收到的数据parse成协议对象，通过body属性获取协议数据
     */
    public boolean parse(byte[] buff, int off, int len) throws IPCPacketParseException {
        // Only the body is decoded here; a packet whose factory gave it no body reports false.
        if (body == null) {
            return false;
        }

        return body.parse(buff, off, len);
    }

    /**
     * 作包，将协议body属性通过make生成data byte数据
     */
    public void make() throws IPCPacketMakeException {
        // The return value is not used: the body's make must leave its bytes in body.data, and
        // header.make must yield at least headerLength bytes for the copy below.
        body.make();
        header.bodyLength = body.data.length;
        byte[] headerData = header.make();
        data = new byte[header.headerLength() + header.bodyLength];
        System.arraycopy(headerData, 0, data, 0, header.headerLength());
        System.arraycopy(body.data, 0, data, header.headerLength(), header.bodyLength);
    }

    /**
     * 是否为合法数据包
     */
    public boolean isValid() {
        // Caps header plus body at 512000 bytes; with a 20-byte header, a body may be at most
        // 511980 bytes.
        return header.bodyLength >= 0 && body != null && header.bodyLength <=512000 - header.headerLength();
    }

    @Override
    public String toString() {
        return "pkt{" +
                ", hd=" + header +
                ", bd=" + body +
                '}';
    }
}
