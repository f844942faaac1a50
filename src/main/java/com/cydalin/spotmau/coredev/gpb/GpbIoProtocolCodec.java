/*
 * Turns outgoing GpbMessage objects into bytes and cuts whole frames out of the incoming buffer.
 * On both sides it picks the encrypted or the cipher form from GpbLibManager's encrypted flag.
 * Decoding peeks at a one-byte marker and a four-byte big-endian length that counts the whole
 * frame, then reads exactly that many bytes.
 */
package com.cydalin.spotmau.coredev.gpb;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.codec.MessageCodec;
import com.cydalin.spotmau.coredev.gpb.util.BinaryUtils;

import java.nio.ByteBuffer;

public class GpbIoProtocolCodec implements MessageCodec {
    @Override
    public byte[] encode(Object message) throws Exception {
        if(message instanceof GpbMessage) {
            if(GpbLibManager.getInstance().isEncrypted()) {
                return ((GpbMessage) message).toEncryptBytes();
            } else {
                return ((GpbMessage) message).toCipherBytes();
            }
        }
        // Anything other than a GpbMessage must already be a byte array, and it is passed through
        // unchanged.
        return (byte[]) message;
    }

    @Override
    public Object decode(ByteBuffer buf) throws Exception {
        int startLenth = buf.remaining();
        if(startLenth < 22)
            return null;// 帧的最小长度
        buf.mark();
        byte[] btheadsign=new byte[1];
        buf.get(btheadsign);
        int headsign=BinaryUtils.bytesToIntBig(btheadsign);
        if(headsign != 0xAA){
            Logs.debug("gpb$GpbIoProtocolCodec", "headsign="+headsign);
            throw new Exception("数据错误,关闭连接重连!");
        }
        byte[] bt_clen = new byte[4];
        buf.get(bt_clen);
        int clen = BinaryUtils.bytesToIntBig(bt_clen);
        if(clen < 22) {
            Logs.debug("gpb$GpbIoProtocolCodec", "clen="+clen);
            throw new Exception("数据错误,关闭连接重连!");
        }
        // Example: 30 bytes are buffered but clen is 40, so the position goes back to the marker
        // and null is returned, leaving the partial frame unread.
        if(startLenth < clen) {
            buf.reset();
            return null;
		}
        // The reset rewinds to the marker, so rev holds the header as well as the body.
        buf.reset();
        byte[] rev = new byte[clen];
        buf.get(rev);
        try {
            if(GpbLibManager.getInstance().isEncrypted()) {
                return GpbMessage.toEncryptMessage(rev);
            } else {
                return GpbMessage.toCipherMessage(rev);
            }
        } catch(Exception e){
            throw new Exception("数据错误,关闭连接!");
        }
    }
}
