package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.spotmau.dev.ipc.PpcsSession;

import java.util.List;

/**
 * desc:接收来自ppcs层的数据回调
 */
public interface ChannelListener {

    /**
     * desc:接收ppcs提供的channel
     */
    List<ProtocolDefines.SPIPCChannel> getInterestedChannel();

    /**
     * desc:接收ppcs返回事件回调
     */
    void onChannelData(PpcsSession ipc, ProtocolDefines.SPIPCChannel channel, IpcPacket packet, Object tag);

    /**
     * desc:接收ppcs返回status回调
     */
    void onChannelState(PpcsSession ipc, ProtocolDefines.SPIPCState channel, int errCode);
}
