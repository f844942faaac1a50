/*
 * Carries an opaque body with no inner layout. parse copies the given range into a new array that
 * data and payload share. make hands payload back as data without copying it, so the caller and
 * this object share that array.
 */
package com.cydalin.core.p2p.packet;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.body.SPPayloadBody;

public class IoBodyPacket extends SPPayloadBody {

    @Override
    public byte[] make() throws IPCPacketMakeException {
        data = payload;
        return data;
    }

    @Override
    public boolean parse(byte[] source, int offset, int length) throws IPCPacketParseException {
        // Accepts 1 to 511992 bytes.
        if (source == null || length <= 0 || length > 500 * 1024 - HeaderPacket.HEADER_LENGTH) {
            throw new IPCPacketParseException("invalid io body res!!");
        }

        data = new byte[length];
        System.arraycopy(source, offset, data, 0, length);
        this.payload = data;
        return true;
    }
}
