/*
 * TLS client session with two ways of use. In the queued way, connect then register attaches the
 * session to a ConnectionManager and starts it. send then encodes a message, reports it to the IO
 * handler's onSent and queues the bytes. getSendQueue, write, readInto and handleIncoming expose
 * the queue and the stream, and handleIncoming hands each decoded message to dispatcher.dispatch.
 * In the direct way, sendAndReceive writes straight to the stream and blocks in
 * SocketSession.readFrame. close shuts down the dispatcher once while connected.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.session;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.communitcation.codec.MessageCodec;
import com.cydalin.spotmau.coredev.gpb.communitcation.connector.ConnectionSettings;
import com.cydalin.spotmau.coredev.gpb.communitcation.processor.ConnectionManager;
import com.cydalin.spotmau.coredev.gpb.communitcation.exception.IsConnectionedException;
import com.cydalin.spotmau.coredev.gpb.communitcation.ssl.SpotmauX509TrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SslSession implements Session {

    public byte[] getPendingBytes() {
        return pendingBytes;
    }

    public void setPendingBytes(byte[] pendingBytes) {
        this.pendingBytes = pendingBytes;
    }

    /**
     * Only stored and returned by this class; nothing here reads it otherwise.
     */
    private byte[] pendingBytes;

    /**
     * session的编号
     */
    public long sessionId;

    public AtomicBoolean connected = new AtomicBoolean(false);

    private ConnectionManager dispatcher;

    /**
     * Field initialisers run in declaration order, so bufferSize is set before readBuffer and
     * writeBuffer below are allocated with it.
     */
    private int bufferSize = ConnectionSettings.getInstance().bufferSize;

    private MessageCodec codec;
    private SSLSocket socket;

    private InputStream inputStream;
    private OutputStream outputStream;

    private ByteBuffer readBuffer = ByteBuffer.allocate(bufferSize);

    public ByteBuffer getReadBuffer() {
        return readBuffer;
    }

    /**
     * Only stored and returned by this class, like pendingBytes.
     */
    private ByteBuffer overflowBuffer;

    public ByteBuffer getOverflowBuffer() {
        return overflowBuffer;
    }

    public void setOverflowBuffer(ByteBuffer overflowBuffer) {
        this.overflowBuffer = overflowBuffer;
    }

    private ByteBuffer writeBuffer = ByteBuffer.allocate(bufferSize);

    public ByteBuffer getWriteBuffer() {
        return writeBuffer;
    }

    /**
     * 待写入的数据队列
     */
    private LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<byte[]>();

    public SslSession(ConnectionManager dispatcher, MessageCodec codec, int id) {
        this.dispatcher = dispatcher;
        this.codec = codec;
        this.sessionId = id;
    }

    public void connect(SocketAddress remoteAddress) throws Exception {
        if (isConnected()) {
            throw new IsConnectionedException("session异常");
        }

        // The socket starts unconnected; any failure below closes it and rethrows, leaving
        // connected false.
        socket = createSslSocket();
        try {
            // The read timeout is three times the configured timeout and the connect timeout
            // twice, e.g. 10000 gives 30000 ms and 20000 ms.
            socket.setSoTimeout((int) ConnectionSettings.getInstance().timeout * 3);
            socket.setSendBufferSize(1024);
            // Disabling Nagle sends small frames at once instead of waiting to batch them.
            socket.setTcpNoDelay(true);
            Logs.debug(TAG, "start connect tls ");
            socket.connect(remoteAddress, (int) ConnectionSettings.getInstance().timeout * 2);
            // The TLS handshake runs on the first stream read or write, so this listener is in
            // place before it starts.
            socket.addHandshakeCompletedListener(new HandshakeListener());

            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }

        // The flag is set only once both streams have been obtained.
        setConnected(true);
    }

    /**
     * 将session注册进入dispatcher的表
     *
     * @throws Exception
     */
    public void register() throws Exception {
        // Attaches this session, starts the dispatcher, then passes this session and the code 0 to
        // the IO handler's onEvent.
        dispatcher.attach(this);
        dispatcher.start();

        dispatcher.getFactory().getIoHandler().onEvent(this, 0);
    }

    /**
     * Only logs; handshake failures surface as exceptions from the stream calls instead.
     */
    public class HandshakeListener implements HandshakeCompletedListener {
        @Override
        public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
            Logs.debug(TAG, "Handshake finished successfully");
        }
    }

    private SSLSocket createSslSocket()
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        SSLContext context = SSLContext.getInstance("TLS");
        X509TrustManager manager = new SpotmauX509TrustManager();
        // Null key managers and a null random source leave those to the provider defaults; server
        // chains are judged by SpotmauX509TrustManager alone.
        context.init(null, new TrustManager[]{manager}, null);

        SSLSocketFactory factory = context.getSocketFactory();
        // The no-argument createSocket gives an unconnected socket, so connect can set its options
        // first.
        return (SSLSocket) factory.createSocket();
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected.get();
    }

    public void setConnected(boolean connected) {
        this.connected.set(connected);
    }


    private static final String TAG = "gpb$IoSSLSession";

    /**
     * 读，需优化成非阻塞方式
     *
     * @throws IOException
     */
    public void readInto(ByteBuffer readBuff) throws IOException {
        InputStream input = socket.getInputStream();
        byte[] inputData = new byte[readBuff.capacity()];
        // A single blocking read of at most capacity bytes; it waits up to the read timeout and
        // may return fewer bytes.
        int len = input.read(inputData);

        Logs.debug(TAG, "read: len="+len);

        // -1 means the peer closed the stream, which is reported as a SocketException.
        if (len == -1) {
            throw new SocketException("inputstream read return -1 ! session.hashcode=" + this.hashCode());
        }

        // Only the len bytes actually read are appended at readBuff's current position.
        byte[] readBytes = new byte[len];
        System.arraycopy(inputData, 0, readBytes, 0, len);
        readBuff.put(readBytes);
    }

    /**
     * 写, 需优化成非阻塞方式
     *
     * @param buf
     * @throws IOException
     */
    public void write(ByteBuffer buf) throws IOException {
        // Takes limit() bytes with get, so buf must be flipped to position 0 or get throws
        // BufferUnderflowException; afterwards its position equals its limit.
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        Logs.debug(TAG, "write: data="+data.length);
        outputStream.write(data);
    }

    
    
    public void send(Object message) throws Exception {
        // The message is silently dropped when the session is not connected or has no codec.
        if (!isConnected() || codec == null) {
            return;
        }
        byte[] data = codec.encode(message);
        // onSent is told before queueing; a null encoding is neither reported nor queued.
        if (data != null) {
            dispatcher.getFactory().getIoHandler().onSent(this,data);
            sendQueue.offer(data);
        }
    }

    /**
     * Skips the send queue and the connected check. Reads until a whole frame has arrived and
     * decodes only the bytes that were read.
     */
    public Object sendAndReceive(Object message) throws Exception {
        byte[] bytes = codec.encode(message);
        outputStream.write(bytes);
        return SocketSession.readFrame(inputStream, codec);
    }

    /**
     * 解码缓冲区中的消息并分发
     *
     * @param readBuff
     * @throws Exception
     */
    public void handleIncoming(ByteBuffer readBuff) throws Exception {
        // readBuff must be in read mode; decoding starts at its position.
        if (!isConnected() || codec == null) {
            return;
        }

        while (readBuff.hasRemaining()) {
            Object message = codec.decode(readBuff);

            // A null decode ends this pass; each non-null message is dispatched in the order
            // decoded, until no bytes remain.
            if (message == null) {
                return;
            } else {
                dispatcher.dispatch(this, message);
            }
        }
    }


    public LinkedBlockingQueue<byte[]> getSendQueue() {
        return sendQueue;
    }

    /**
     * 关闭连接
     */
    public void close() {
        try {
            // The dispatcher is stopped only while connected, so a second close does nothing
            // again. Errors are logged, not rethrown.
            if (connected.get() && socket != null) {
                Logs.debug(TAG, "Close session:" + getSessionId());
                // The cast selects the shutdown variant whose parameter is an Exception.
                dispatcher.shutdown((Exception) null);
                socket.close();
            }

            // Reached only if shutdown and socket.close did not throw; a set flag with a null
            // socket is still cleared here.
            if (isConnected()) {
                setConnected(false);
            }
        } catch (Exception e) {
            Logs.error(e.getMessage());
        }
    }

}
