/*
 * Common fields for protocol headers, with subclasses supplying the wire format through parse,
 * make and headerLength.
 */
package com.cydalin.core.p2p.protocol;

/**
 * 所有协议头应该继承这个抽象作为父类。
 */
public abstract class BaseIPCHeader {

    /**
     * 包类型
     */
    public byte proto;
    /**
     * 包版本
     */
    public byte version;
    /**
     * 指令数据包类型
     */
    public ProtocolDefines.SPCtrlType ctrlType;
    /**
     * 数据段长度
     */
    public int bodyLength;

    /**
     * Constructor for outgoing headers; fixes version at 1.
     */
    public BaseIPCHeader(byte proto) {
        this.proto = proto;
        this.version = 1;
    }

    /**
     * Leaves proto, version and bodyLength at 0 and ctrlType null until parse fills them.
     */
    public BaseIPCHeader() {
    }

    public abstract void parse(byte[] b, int i, int len) throws IPCPacketParseException;

    public abstract byte[] make();

    public abstract int headerLength();

    public String toString() {
        return "BaseIPCHeader{" +
                "proto=" + proto +
                ", type=" + ctrlType +
                ", bdlen=" + bodyLength +
                '}';
    }
}
