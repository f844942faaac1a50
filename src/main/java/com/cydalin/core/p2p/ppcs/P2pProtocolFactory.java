/*
 * Builds packet headers and bodies for the P2P protocol. createPacket chooses the body class from
 * the header's proto number. Control and ack packets start from a new HeaderPacket built from a
 * command byte. The channelId byte set by onReset is copied into the short bodies, so onReset must
 * run before them for the current session to be reflected.
 */
package com.cydalin.core.p2p.ppcs;

import com.cydalin.core.p2p.packet.AudioPacket;
import com.cydalin.core.p2p.packet.DataPacket;
import com.cydalin.core.p2p.packet.HeaderPacket;
import com.cydalin.core.p2p.packet.ImagePacket;
import com.cydalin.core.p2p.packet.IoBodyPacket;
import com.cydalin.core.p2p.packet.ModePacket;
import com.cydalin.core.p2p.packet.RecordFileInfoPacket;
import com.cydalin.core.p2p.packet.ShortCommandPacket;
import com.cydalin.core.p2p.packet.ShortReplyPacket;
import com.cydalin.core.p2p.packet.ShortRequestPacket;
import com.cydalin.core.p2p.packet.TimedPacket;
import com.cydalin.core.p2p.packet.VideoPacket;
import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.PacketBody;
import com.cydalin.core.p2p.protocol.PacketFactory;

/**
 * P2P协议包工厂
 *
 */
public class P2pProtocolFactory extends PacketFactory {

    /**
     * Starts at 0 and holds the low byte of the last session id passed to onReset.
     */
    private byte channelId;

    @Override
    public BaseIPCHeader createHeader() {
        return new HeaderPacket();
    }

    /**
     * The header is built from the command byte, and the body then follows that header's proto,
     * exactly as in createPacket.
     */
    @Override
    public IpcPacket createCtrlPacket(byte cmd){
        return createPacket(new HeaderPacket(cmd));
    }

    @Override
    public IpcPacket createPacket(BaseIPCHeader header) {
        IpcPacket packet = new IpcPacket();

        PacketBody body = createBody(header.proto);

        packet.header = header;
        packet.body = body;
        return packet;
    }

    @Override
    public IpcPacket createAckPacket(byte ctrl) {
        IpcPacket packet = new IpcPacket();

        HeaderPacket header = new HeaderPacket(ctrl);

        PacketBody body = createBodyByType(header.proto);

        packet.header = header;
        packet.body = body;
        return packet;
    }

    @Override
    protected PacketBody createBody(int proto) {
        PacketBody body = null;
        switch (proto) {
            case 3:
                ModePacket modeBody = new ModePacket();
                modeBody.value = channelId;
                body = modeBody;
                break;
            case 4:
                ShortRequestPacket sreq = new ShortRequestPacket();
                sreq.value = channelId;
                body = sreq;
                break;
            case 5:
                ShortReplyPacket srep = new ShortReplyPacket();
                srep.value = channelId;
                body = srep;
                break;
            case 6:
                TimedPacket timed = new TimedPacket();
                timed.sequence = channelId;
                body = timed;
                break;
            case 1:
                body = new IoBodyPacket();
                break;
            case 2:
                body = new RecordFileInfoPacket();
                break;
            case 10:
                body = new VideoPacket();
                break;
            case 11:
                body = new AudioPacket();
                break;
            case 12:
                body = new ImagePacket();
                break;
            case 100:
                body = new DataPacket();
                break;
            default:break;
        }
        return body;
    }

    @Override
    protected PacketBody createBodyByType(byte cmdType) {
        ShortCommandPacket body = new ShortCommandPacket();
        body.code = channelId;
        return body;
    }

    @Override
    public void onReset(int sessionId) {
        // The cast keeps only the low 8 bits: a session id of 5 gives 5, 300 gives 44, and 128
        // gives -128.
        this.channelId = (byte)sessionId;
    }
}
