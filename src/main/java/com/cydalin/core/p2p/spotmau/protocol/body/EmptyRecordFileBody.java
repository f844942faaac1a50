/*
 * A body with no content: make stores and returns a zero-length array, and parse returns true
 * without examining its arguments.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;

/**
 * 空包
 */
public class EmptyRecordFileBody extends com.cydalin.core.p2p.protocol.body.SPEmptyBody {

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
