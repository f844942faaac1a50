/*
 * Abstract source of headers and packets for one protocol; createPacket picks a body for a header,
 * and onReset does nothing unless overridden.
 */
package com.cydalin.core.p2p.protocol;

public abstract class PacketFactory {
    public abstract BaseIPCHeader createHeader();

    public abstract IpcPacket createCtrlPacket(byte proto);

    public abstract IpcPacket createPacket(BaseIPCHeader header);

    public abstract IpcPacket createAckPacket(byte proto);

    protected abstract PacketBody createBodyByType(byte proto);

    protected abstract PacketBody createBody(int type);

    public void onReset(int channel){};
}
