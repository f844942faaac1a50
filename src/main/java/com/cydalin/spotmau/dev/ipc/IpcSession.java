/*
 * Runs one device session's work on a private HandlerThread. start creates the thread and its
 * Handler, then queues message 0 so the command decoder starts on that thread before anything
 * else. connect, retry and sendIoCtrl each post a numbered Message, and MessageHandler turns it
 * into a call to doConnect, handleControl or dispatchData, which subclasses supply along with
 * channel subscription. Connection state is read and written under one lock, and each real change
 * is passed on to the owning PpcsSession. Posts made while the queue is not running are dropped,
 * so start must come before them.
 */
package com.cydalin.spotmau.dev.ipc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.spotmau.dev.ipc.decoder.StreamDecoder;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class IpcSession {
    /**
     * Built with both the channel and this session; it is started on the queue thread, stopped
     * with the queue, and takes io ctrl packets that are not queued.
     */
    protected final StreamDecoder commandSender;
    protected final PpcsSession channel;
    /**
     * Starts at -1, which retry treats as no session; only a value of 0 or more lets a retry be
     * posted.
     */
    protected final AtomicInteger sessionId = new AtomicInteger(-1);
    /**
     * Read and written only under stateLock, through getState and setState.
     */
    protected ProtocolDefines.SPIPCState state = ProtocolDefines.SPIPCState.IPC_STATE_IDLE;
    protected final PacketFactory protocol;
    /**
     * Non-null only between start and stop; every access goes through handlerLock.
     */
    protected Handler handler;

    public IpcSession(PpcsSession channel, PacketFactory protocol) {
        this.channel = channel;
        this.protocol = protocol;
        this.commandSender = new StreamDecoder(channel, this);
    }

    public void start() {
        onQueueStart();
    }

    public void stop() {
        // Stops at once (as message 10 does), so a start right after it makes a new thread.
        onQueueEnd();
        commandSender.stop();
    }

    public void connect() {
        if (isConnected()) {
            return;
        }
        // doConnect runs later on the queue thread, not on the caller's, and a connect made before
        // start or after stop is lost because post drops it.
        postWhat(1);
    }

    public void retry() {
        // Read once so the value that is checked is the same one that gets posted.
        int session = sessionId.get();
        if (session >= 0 && isConnected()) {
            postRetry(session);
        }
    }

    protected void postRetry(int session) {
        Message retry = Message.obtain();
        // Code 2 carries the session in arg1, and the handler passes it to handleControl.
        retry.what = 2;
        retry.arg1 = session;
        post(retry);
    }

    protected abstract void doConnect();

    protected abstract void handleControl(int session);

    public boolean isConnected() {
        return ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED.equals(getState());
    }

    public abstract void subscribe(ProtocolDefines.SPIPCChannel channel);

    public ProtocolDefines.SPIPCState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    protected void setState(ProtocolDefines.SPIPCState state, int avIndex) {
        if (state == null) {
            return;
        }
        synchronized (stateLock) {
            // Setting the current state again does nothing, so listeners hear only changes.
            if (state.equals(this.state)) {
                return;
            }
            this.state = state;
        }
        // Dispatch runs after the lock is released, so listener callbacks never run while
        // stateLock is held.
        channel.dispatchState(this, state, avIndex);
    }


    protected abstract void dispatchData(ProtocolDefines.SPIPCChannel channel, IpcPacket data);

    public abstract void unsubscribe(ProtocolDefines.SPIPCChannel channel);

    public void sendIoCtrl(IpcPacket data) {
        Logs.debug("WsIPCSPC", "try send io ctrl:" + data + '-' + isConnected());
        // A null packet, a packet with no payload, or any packet while not connected skips the
        // queue and goes straight to the decoder with the flag true; only a connected, non-empty
        // packet is posted as code 3.
        if (data == null || data.data == null || !isConnected()) {
            commandSender.dispatch(data, true);
            return;
        }

        Message cmd = Message.obtain();
        cmd.what = 3;
        cmd.obj = data;
        post(cmd);
    }

    /**
     * Overridable so a subclass can return its own MessageHandler, for instance to handle extra
     * codes in onUnknownMessage.
     */
    public MessageHandler createCallback() {
        return new MessageHandler();
    }

    private final Object handlerLock = new Object();
    private final Object stateLock = new Object();

    private void onQueueStart() {
        synchronized (handlerLock) {
            if (this.handler != null) {
                return;
            }
            // The thread name carries a suffix derived from the channel, so each session's thread
            // can be told apart.
            HandlerThread ht = new HandlerThread("IPCMain-" + IdSuffixFormatter.getIdSuffix(channel));
            ht.start();
            this.handler = new Handler(ht.getLooper(), createCallback());
            // Message 0 is queued first, so the decoder's start runs on this thread before any
            // message posted later.
            this.handler.sendEmptyMessage(0);
        }
    }

    private void onQueueEnd() {
        synchronized (handlerLock) {
            if (this.handler == null) {
                return;
            }
            Looper l = this.handler.getLooper();
            // quit drops messages still waiting in the queue, so queued connects or io ctrl
            // packets are not run.
            l.quit();
            // Clearing the field makes later posts no-ops and lets the next start build a new
            // thread.
            this.handler = null;
        }
    }

    protected void post(Message msg) {
        synchronized (handlerLock) {
            if (this.handler != null) {
                // Messages reach the handler thread in the order posted; with no handler the
                // message is silently discarded.
                this.handler.sendMessage(msg);
                this.handler.removeCallbacks(noopTask);
            }
        }
    }

    private Runnable noopTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    protected void postWhat(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        post(msg);
    }

    public int getPendingCount() {
        return this.commandSender != null ? this.commandSender.getPendingCount() : 0;
    }

    @Override
    public String toString() {
        return "IPC Session{" +
                ", sessionId=" + sessionId +
                ", state=" + getState() +
                '}';
    }

    public class MessageHandler implements Handler.Callback {
        // message codes: 0 start, 1 connect, 2 retry, 3 io ctrl, 10 stop
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    commandSender.start();
                    break;
                case 10:
                    onQueueEnd();
                    commandSender.stop();
                    break;
                case 1:
                    doConnect();
                    break;
                case 2:
                    handleControl(msg.arg1);
                    break;
                case 3:
                    if (msg.obj instanceof IpcPacket) {
                        // Only IpcPacket payloads are dispatched, always on the IOCTRL channel;
                        // anything else under code 3 is ignored but still reported as handled.
                        dispatchData(ProtocolDefines.SPIPCChannel.IOCTRL, (IpcPacket) msg.obj);
                    }
                    break;
                default:
                    return onUnknownMessage(msg);
            }
            return true;
        }

        /**
         * Reached for any code other than 0, 1, 2, 3 and 10; returning true marks the message as
         * handled.
         */
        public boolean onUnknownMessage(Message msg) {
            return true;
        }
    }
}
