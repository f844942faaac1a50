/*
 * Runs one native P2P session: connect opens it, directly or through four staggered attempts, then
 * starts a send queue, a receive queue and reader threads on channels 1 and 2. Each reader reads a
 * 14-byte header, builds a packet through the packet factory and reads its body. It then passes
 * the packet to the receive queue, which parses it and calls the listener. send queues packets
 * that the send queue makes and writes on channel 1. A failed write, or the exit of the last
 * reader, calls close. close runs once per session, closes the native session, interrupts the
 * readers, stops both queues and reports the reason to the listener.
 */
package com.cydalin.core.p2p.spotmau.client;

import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.jni.P2PClientJni;
import com.cydalin.core.p2p.jni.SessionState;
import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.spotmau.protocol.PacketHeader;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SpotMauClient {


    /**
     * Set by connect and read by close and the send path; each reader keeps its own copy.
     */
    private int sessionId;
    private PacketFactory packetFactory;
    private ClientListener listener;
    private SendQueue sendQueue;
    private ReceiveQueue receiveQueue;
    private ReadThread normalReader;
    private ReadThread videoReader;
    /**
     * Number of started readers still running; the reader that takes it to zero closes the
     * session.
     */
    private AtomicInteger readerCount = new AtomicInteger();
    /**
     * Starts true so close does nothing until connect starts the session threads. The compare-and-set in close lets
     * only one caller tear down.
     */
    private AtomicBoolean closed = new AtomicBoolean(true);
    private Thread connectThread;
    /**
     * True from startThreads until close; send drops packets while it is false, and connect
     * refuses to run while it is true.
     */
    private volatile boolean connected = false;
    /**
     * Guards only connectThread, apart from the monitor connect holds, so connectAsync does not
     * wait for a running connect.
     */
    private Object lock = new Object();
    private P2PClientJni jni;
    /**
     * Negative read result from a reader, reset to 0 on each start; the last reader passes it to
     * close as the reason.
     */
    private int lastError = 0;
    private QueueCallback callback;

    public SpotMauClient(PacketFactory packetFactory, QueueCallback queueCallback) {
        this.packetFactory = packetFactory;
        jni = P2PClientJni.getInstance();
        callback = queueCallback;
    }

    /**
     * Synchronized, so only one connect runs at a time on this client; throws with code -1 if
     * already connected.
     */
    public synchronized void connect(final String host, final int timeOut, boolean multi) throws ConnectException {
        if (connected) {
            throw new ConnectException(-1, "Already connected");
        }
        if (multi) {
            final MultiConnector multiConnector = new MultiConnector(jni);
            sessionId = multiConnector.connectMulti(host, timeOut, 4);
        } else {
            sessionId = jni.connect(host, timeOut);
        }

        Logs.debug("P2PClient", " connect = " + sessionId + "  timeOut = " + timeOut);
        // A session id of zero or below is a failure, and that id becomes the exception's code.
        if (sessionId <= 0) {
            throw new ConnectException(sessionId, "connected failed, sessionId error");
        }
        SessionState sessionState = new SessionState();
        // Only logs the connection type; a negative checkConn result does not stop the connect.
        if (jni.checkConn(sessionId, sessionState) >= 0) {
            Logs.info("P2PClient", host + " connect type " + sessionState.toString());
        }
        startThreads();
        // A reader that failed while the threads started has already closed the session.
        if (closed.get()) {
            throw new ConnectException(lastError, "closed while starting");
        }
    }

    public void connectAsync(final String host, final int timeOut, final boolean multi, final ConnectCallback callback) {
        synchronized (lock) {
            // A call while an earlier connect thread is alive does nothing, and its callback is
            // never invoked.
            if (connectThread == null || !connectThread.isAlive()) {
                connectThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            connect(host, timeOut, multi);
                            callback.onConnected();
                        } catch (ConnectException e) {
                            e.printStackTrace();
                            callback.onConnectFailed(e.getErrCode(), e.getMessage());
                        }
                    }
                };
                connectThread.start();
            }
        }
    }

    public void close(int reason) {
        // Only the caller that flips closed from false to true tears down, so a failed write and
        // the last reader can both call close without closing twice.
        if (closed.compareAndSet(false, true)) {
            int ret = jni.close(sessionId);
            Logs.debug("P2PClient", this + " close :" + sessionId + ",ret:" + ret);
            // close can run on a reader or on the send queue's own thread; interrupting the
            // current thread just ends its loop at the next check.
            interruptThreads();
            sendQueue.stop();
            receiveQueue.stop();
            connected = false;
            // listener is called without a null check, so setListener must come before a session
            // can close.
            listener.onClose(reason);
        }
    }

    private void startThreads() {
        sendQueue = new SendQueue("SendQueue_" + sessionId);
        receiveQueue = new ReceiveQueue("ReceiverQueue_" + sessionId);
        connected = true;
        // closed is cleared before any reader starts, so a reader that fails at once can still run
        // close.
        closed.set(false);

        normalReader = new ReadThread("ReadThread_Normal" + sessionId, (byte) 1, sessionId);
        videoReader = new ReadThread("ReadThread_Video" + sessionId, (byte) 2, sessionId);
        lastError = 0;
        sendQueue.start();
        receiveQueue.start();
        normalReader.start();
        readerCount.incrementAndGet();
        videoReader.start();
        readerCount.incrementAndGet();
    }

    /**
     * Packets sent while not connected are dropped without notice.
     */
    public void send(IpcPacket packet) {
        if (connected) {
            sendQueue.enqueue(packet);
        }
    }

    public void setListener(ClientListener listener) {
        this.listener = listener;
    }


    public int getSessionId() {
        return sessionId;
    }

    /**
     * Writes the whole packet on channel 1 with timeout 3000 and sends the rest on a short write.
     * With retry 3 there are at most 3 writes. A negative result is returned at once.
     */
    private int readWithRetry(byte[] data, int retry) {
        int length = jni.writeData(sessionId, (byte) 1, data, data.length, 3000);
        if (length >= 0 && length < data.length && (retry-1) > 0) {
            byte[] rest = new byte[data.length - length];
            System.arraycopy(data, length, rest, 0, rest.length);
            int more = readWithRetry(rest, retry - 1);
            // Example: 100 bytes written as 60 then 40 returns 100; if the second write gives -3,
            // the result is -3.
            return more < 0 ? more : length + more;
        }
        return length;
    }

    /**
     * Reads one channel of the session until it is interrupted or fails, then calls jni.stop and
     * counts itself out.
     */
    class ReadThread extends Thread {

        /**
         * Own buffer per reader, reused for every header and body; its length also caps the
         * accepted body length.
         */
        private byte[] buffer = new byte[512000];
        private int sessionId;
        private byte channel;

        public ReadThread(String name, byte channl, int sessionId) {
            super(name);
            this.channel = channl;
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            jni.start(512000);
            try {
                while (!isInterrupted()) {
                    BaseIPCHeader header = null;
                    // The header is always 14 bytes; readNative returns 14 or a negative error.
                    int readBytes = readNative(sessionId, channel, buffer, 14, 3000);
                    Logs.debug("P2PClient", "client readNative header" + readBytes + ",ch:" + channel + ",sid:" + sessionId);
                    // The error is recorded and both readers are interrupted, so the other one
                    // ends too and the last to finish closes with this code.
                    if (readBytes < 0) {
                        lastError = readBytes;
                        interruptThreads();
                        break;
                    }
                    header = packetFactory.createHeader();
                    try {
                        header.parse(buffer, 0, readBytes);
                        int msgId = -1;
                        // msgId is used only in the log line.
                        if (header instanceof PacketHeader) {
                            msgId = ((PacketHeader) header).sequence;
                        }
                        Logs.debug("P2PClient", "readNative header  " + header.toString() + ",ch:" + channel + ",msgId:" + msgId + ",sid:" + sessionId);
                    } catch (IPCPacketParseException e1) {
                        Logs.error("P2PClient", "parse header:" + e1.toString() + ",ch:" + channel + ",sid:" + sessionId);
                        interruptThreads();
                        break;
                    }
                    IpcPacket packet = packetFactory.createPacket(header);
                    // A packet whose body is null gets no body read and never reaches the receive
                    // queue.
                    if (packet.body != null) {
                        // A body larger than the buffer ends this reader without changing
                        // lastError, so the close reason is whatever it already holds.
                        if (header.bodyLength > buffer.length) {
                            Logs.error("P2PClient", "body length too large:" + header.bodyLength + ",ch:" + channel + ",sid:" + sessionId);
                            interruptThreads();
                            break;
                        }
                        readBytes = readNative(sessionId, channel, buffer, header.bodyLength, 3000);
                        Logs.debug("P2PClient", "client readNative body " + readBytes + ",ch:" + channel + ",bodyLen:" + header.bodyLength + ",sid:" + sessionId);
                        if (readBytes < 0) {
                            interruptThreads();
                            lastError = readBytes;
                            break;
                        }
                        // The body is copied out because the next read overwrites the shared
                        // buffer.
                        byte[] data = new byte[readBytes];
                        System.arraycopy(buffer, 0, data, 0, readBytes);
                        packet.body.data = data;
                        // Both readers feed the same receive queue, so packets from channels 1 and
                        // 2 are handled in one order on one thread.
                        receiveQueue.enqueueSync(packet);
                    }
                }
            } catch (InterruptedException e) {
                Logs.error("P2PClient", "interrupted:" + e.toString() + ",sid:" + sessionId);
            }

            jni.stop();
            // The reader that takes the count to zero closes the session with lastError; a count
            // below zero is reset to 0 first.
            int count = readerCount.decrementAndGet();
            Logs.debug("P2PClient", "client ReadThread end ====,ch:" + channel + ",sid:" + sessionId + ",read retain:" + count);
            if (count <= 0) {
                readerCount.set(0);
                close(lastError);
            }

        }
    }

    class SendQueue extends PacketQueueThread {

        public SendQueue(String name) {
            super(name);
        }

        @Override
        public void handlePacket(IpcPacket packet) {
            try {
                packet.make();
                // Up to three writes per packet; a negative result closes the session with that
                // code as the reason.
                int retLen = readWithRetry(packet.data, 3);
                checkNeedClose(retLen);
            } catch (IPCPacketMakeException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onStop() {
            super.onStop();
            Logs.info("P2PClient", "SendQueue end ====");
        }


    }

    class ReceiveQueue extends PacketQueueThread {
        public ReceiveQueue(String name) {
            super(name);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // The queue callbacks run on the receive queue's own thread.
            if (callback != null) {
                callback.onQueueStart();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            if (callback != null) {
                callback.onQueueEnd();
            }
            Logs.info("P2PClient", "ReceiverQueue end ====");
        }

        /**
         * 可能存在多线程 阻塞机制,这里不要做耗时操作
         */
        @Override
        public void handlePacket(IpcPacket pkt) {
            // With no listener set, packets are dropped without being parsed.
            if (listener != null) {
                try {
                    // The body bytes the reader stored are parsed into the packet before the
                    // listener sees it.
                    pkt.parse(pkt.body.data, 0, pkt.body.data.length);
                    listener.onReceive(pkt);
                    Logs.debug("P2PClient", "onClientReceive ==========  " + pkt.toString());
                } catch (IPCPacketParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void interruptThreads() {
        if (normalReader != null) {
            normalReader.interrupt();
        }
        if (videoReader != null) {
            videoReader.interrupt();
        }
    }

    /**
     * 一旦出错时候,就需要关闭连接信道
     */
    private boolean checkNeedClose(int retLen) {
        // Only a negative length counts as failure; a short write that is not negative does not
        // close.
        if (retLen < 0) {
            Logs.info("P2PClient", "client checkNeedClose " + retLen);
            close(retLen);
            return true;
        }
        return false;
    }

    /**
     * 循环读取,直到读取到指定的数据长度
     */
    private int readNative(int sessionId, byte channel, byte[] buffer, int bodyLength, int timeout) throws InterruptedException {
        // Reads until exactly bodyLength bytes are in buffer and returns that total, or else the
        // first negative result. The first read goes straight into buffer, and later ones use a
        // scratch array sized to the rest. Example: 100 wanted, 60 then 40 read, returns 100. A
        // zero length returns 0 without reading, and a 0-byte read repeats the same request.
        int offset = 0;
        byte[] preData = null;
        int retLen = bodyLength == 0 ? 0 : -1;
        while (bodyLength > 0) {
            if (preData == null) {
                preData = buffer;
            }
            retLen = jni.readData(sessionId, channel, preData, bodyLength, timeout);
            if (retLen == bodyLength) {
                //最后一次读取
                if (preData != buffer) {
                    System.arraycopy(preData, 0, buffer, offset, retLen);
                }
                return (offset + bodyLength);
            } else if (retLen < 0) {
                //读取出错
                return retLen;
            } else if (retLen < bodyLength && retLen > 0) {
                //读取了部分数据,继续读取剩余部分
                System.arraycopy(preData, 0, buffer, offset, retLen);
                bodyLength -= retLen;
                preData = new byte[bodyLength];
                offset += retLen;
            }
        }
        // Reached only when bodyLength starts at zero or below: zero returns 0, and a negative
        // length returns -1, which callers treat as an error.
        return retLen;
    }

}
