/*
 * A body with no content: make produces and stores a zero-length array, and parse accepts any
 * input without reading it.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;

/**
 * 空包
 */
public class EmptyBody extends com.cydalin.core.p2p.protocol.body.SPReservedBody {

    @Override
    public byte[] make() throws IPCPacketMakeException {
        data = new byte[0];
        return data;
    }

    @Override
    public boolean parse(byte[] data, int pos, int len) throws IPCPacketParseException {
        return true;
    }

}
