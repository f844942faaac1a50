/*
 * Runs one device session over a P2P client. doConnect moves the state from idle to connecting and
 * asks the client to connect; its callback then sets the state to connected, or back to idle.
 * Outgoing packets go straight to the client through dispatchData. Received packets pass through
 * onReceive, which drops video or audio while that channel is paused and, after a video subscribe,
 * drops video frames until a key frame arrives, before handing the rest to commandSender.
 * subscribe and unsubscribe flip the pause flags and set up or release the audio decoder for this
 * device.
 */
package com.cydalin.core.p2p.spotmau;

import com.cydalin.common.log.Logs;
import com.cydalin.core.av.FaacDecoder;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines.SPIPCChannel;
import com.cydalin.core.p2p.protocol.ProtocolDefines.SPIPCState;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;
import com.cydalin.core.p2p.spotmau.client.ClientListener;
import com.cydalin.core.p2p.spotmau.client.ConnectCallback;
import com.cydalin.core.p2p.spotmau.client.QueueCallback;
import com.cydalin.core.p2p.spotmau.client.SpotMauClient;
import com.cydalin.spotmau.dev.ipc.IpcSession;
import com.cydalin.spotmau.dev.ipc.PpcsSession;

public class SpotmauIpcChannel extends IpcSession implements ClientListener, QueueCallback {
    /**
     * Connect timeout in milliseconds: 10000 by default, 6000 when fastConnect is set.
     */
    private int timeoutMs = 10000;
    private boolean fastConnect;
    /**
     * The pause flags are volatile so that a change made on one thread is seen by whichever thread
     * runs onReceive.
     */
    private volatile boolean videoPaused = false;
    private volatile boolean audioPaused = false;
    private volatile boolean needKeyFrame;

    /**
     * Field initialisers run after super(channel, factory) returns, so protocol here holds
     * whatever the parent constructor left in it.
     */
    public SpotMauClient p2pClient = new SpotMauClient(protocol, this);

    public SpotmauIpcChannel(PpcsSession channel, PacketFactory factory) {
        super(channel, factory);
        p2pClient.setListener(this);
    }

    public SpotmauIpcChannel(PpcsSession channel, PacketFactory factory, boolean fastConnect) {
        super(channel, factory);
        p2pClient.setListener(this);

        this.fastConnect = fastConnect;
        if (this.fastConnect) {
            timeoutMs = 6000;
        }
    }

    @Override
    public void onClose(int code) {
        // 关闭连接
        setState(SPIPCState.IPC_STATE_IDLE, code);
    }

    @Override
    public void onQueueStart() {

    }

    @Override
    public void onQueueEnd() {

    }

    @Override
    public void onReceive(IpcPacket p) {
        switch (p.header.proto) {
            case 10: // 视频
                if (videoPaused) return;
                // After subscribe(VIDEO), frames are dropped until one has key equal to 1; that
                // frame and every later one are dispatched. The cast requires video bodies to
                // extend SPStatusBody.
                if (needKeyFrame) {
                    if (((SPStatusBody) p.body).isKeyValid()) {
                        // 第一帧需要是关键帧
                        needKeyFrame = false;
                    } else {
                        Logs.debug("WsIPCSPC", "need key frame but no!!!");
                        return;
                    }
                }
                break;
            case 11: // 音频
                if (audioPaused) return;
                break;
        }

        commandSender.dispatch(p, false);
    }

    @Override
    protected void doConnect() {
        SPIPCState state = getState();

        if (!SPIPCState.IPC_STATE_IDLE.equals(state)) {
            return;
        }
        // Setting the state to connecting before the async call makes a repeated doConnect return
        // early while the attempt is pending.
        setState(SPIPCState.IPC_STATE_CONNECTING, 0);

        p2pClient.connectAsync(channel.deviceId, this.timeoutMs, this.fastConnect, new ConnectCallback() {
            @Override
            public void onConnected() {
                setState(SPIPCState.IPC_STATE_CONNECTED, 0);
                // The session id is read only on success, so a failed attempt leaves sessionId as
                // it was.
                sessionId.set(p2pClient.getSessionId());
            }

            @Override
            public void onConnectFailed(int error, String reason) {
                Logs.error("p2p", "code = " + error + "  " + reason);
                setState(SPIPCState.IPC_STATE_IDLE, error);
            }
        });
    }

    @Override
    protected void handleControl(int type) {
        // Every control type closes the client with code 0.
        p2pClient.close(0);
    }

    @Override
    protected void dispatchData(SPIPCChannel channel, IpcPacket pkt) {
        p2pClient.send(pkt);
    }

    @Override
    public void subscribe(SPIPCChannel channel) {
        switch (channel) {
            case VIDEO:
                // 启用
                needKeyFrame = true;
                videoPaused = false;
                break;
            case AUDIO:
                // The decoder is set up before audio is unpaused, and unsubscribe pauses audio
                // before releasing the decoder.
                FaacDecoder.init(this.channel.deviceId);
                // 启用
                audioPaused = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void unsubscribe(SPIPCChannel channel) {
        switch (channel) {
            case VIDEO:
                // 禁用
                videoPaused = true;
                break;
            case AUDIO:
                // 禁用
                audioPaused = true;
                FaacDecoder.release(this.channel.deviceId);
                break;
            default:
                break;
        }
    }
}
