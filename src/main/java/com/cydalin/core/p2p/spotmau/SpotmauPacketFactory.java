/*
 * Maps protocol codes to concrete header and body classes. createHeader gives a blank header for
 * incoming data. createCtrlPacket marks a header CON and lets createPacket choose its body: ACK
 * headers get the acknowledgement body, and every other header gets a body from the per-type table
 * in createBody. createAckPacket builds an ACK directly with the same acknowledgement body.
 */
package com.cydalin.core.p2p.spotmau;

import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.PacketBody;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines.SPCtrlType;
import com.cydalin.core.p2p.spotmau.protocol.PacketHeader;
import com.cydalin.core.p2p.spotmau.protocol.body.AudioBody;
import com.cydalin.core.p2p.spotmau.protocol.body.BinaryBody;
import com.cydalin.core.p2p.spotmau.protocol.body.CommonBody;
import com.cydalin.core.p2p.spotmau.protocol.body.EmptyBody;
import com.cydalin.core.p2p.spotmau.protocol.body.EmptyRecordFileBody;
import com.cydalin.core.p2p.spotmau.protocol.body.EncodedMediaData;
import com.cydalin.core.p2p.spotmau.protocol.body.FileBody;
import com.cydalin.core.p2p.spotmau.protocol.body.MediaDataBase;
import com.cydalin.core.p2p.spotmau.protocol.body.MediaDataWithStatus;
import com.cydalin.core.p2p.spotmau.protocol.body.RecordFileBody;
import com.cydalin.core.p2p.spotmau.protocol.body.RetransmitReqBody;
import com.cydalin.core.p2p.spotmau.protocol.body.ShortBinaryBody;

/**
 * @brief 按照协议头来创建BaseIPCHeader的子类，按照协议类型创建PacketBody的子类
 */
public class SpotmauPacketFactory extends PacketFactory {

    @Override
    public BaseIPCHeader createHeader() {
        return new PacketHeader();
    }

    @Override
    public IpcPacket createCtrlPacket(byte protoType) {
        BaseIPCHeader headerData = new PacketHeader(protoType);
        headerData.ctrlType = SPCtrlType.CON;
        return createPacket(headerData);
    }

    @Override
    public IpcPacket createPacket(BaseIPCHeader header) {
        IpcPacket pkt = new IpcPacket();
        pkt.header = header;
        // A header whose ctrlType is still null takes the createBody path, not the acknowledgement
        // path.
        if (header.ctrlType == SPCtrlType.ACK) {
            pkt.body = createBodyByType(header.proto);
        } else {
            pkt.body = createBody((int) header.proto);
        }
        return pkt;
    }

    @Override
    public IpcPacket createAckPacket(byte protoType) {
        IpcPacket pkt = new IpcPacket();
        BaseIPCHeader headerData = new PacketHeader(protoType);
        headerData.ctrlType = SPCtrlType.ACK;
        pkt.header = headerData;
        pkt.body = createBodyByType(headerData.proto);
        return pkt;
    }

    @Override
    protected PacketBody createBodyByType(byte protoType) {
        // Only proto 1 gets a ShortBinaryBody; every other code, including unknown ones, gets a
        // CommonBody, with 200 preset in either case.
        if (protoType != 1) {
            CommonBody commonBody = new CommonBody();
            commonBody.status = 200;
            return commonBody;
        } else {
            ShortBinaryBody shortBinaryBody = new ShortBinaryBody();
            shortBinaryBody.typeCode = 200;
            return shortBinaryBody;
        }
    }

    @Override
    protected PacketBody createBody(int type) {
        // Several codes share classes: 4 and 12 both give FileBody, and 5 and 100 both give
        // MediaDataBase. An unlisted code such as 7 yields null, so IpcPacket.parse returns false
        // and isValid is false for that packet.
        switch (type) {
            case 1:
                return new BinaryBody();
            case 2:
                return new RecordFileBody();
            case 3:
                return new MediaDataWithStatus();
            case 4:
                return new FileBody();
            case 5:
                return new MediaDataBase();
            case 10:
                return new EncodedMediaData();
            case 11:
                return new AudioBody();
            case 6:
                return new EmptyRecordFileBody();
            case 12:
                return new FileBody();
            case 100:
                return new MediaDataBase();
            default:
                return null;
        }
    }
}
