/*
 * Blocking, plain TCP request/response channel. connect opens a socket whose connect and read
 * timeouts are both twice the configured timeout. send encodes a message with the codec and writes
 * it. sendAndReceive does the same, then blocks in readFrame until the codec yields a whole reply.
 * connect must run first, because the streams are only set there. readFrame is static and
 * package-visible, so SslSession reuses it over its TLS stream.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.session;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.communitcation.codec.MessageCodec;
import com.cydalin.spotmau.coredev.gpb.communitcation.connector.ConnectionSettings;
import com.cydalin.spotmau.coredev.gpb.communitcation.exception.IsConnectionedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketSession implements Session {

    /**
     * Set by connect and cleared by close; it is the only guard against a second connect.
     */
    public AtomicBoolean connected = new AtomicBoolean(false);

    private MessageCodec codec;
    private Socket socket;

    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * session的编号
     */
    public int sessionId;

    /**
     * The int id is widened to long by getSessionId.
     */
    public SocketSession(MessageCodec codec, int id) {
        this.codec = codec;
        this.sessionId = id;
    }

    public void connect(SocketAddress remoteAddress) throws Exception {
        if (isConnected()) {
            throw new IsConnectionedException("session异常");
        }

        socket = new Socket();
        // The cast applies to timeout before doubling; e.g. a timeout of 15000 gives 30000 ms for
        // both the read and the connect wait.
        socket.setSoTimeout((int) ConnectionSettings.getInstance().timeout * 2);
        socket.connect(remoteAddress, (int) ConnectionSettings.getInstance().timeout * 2);

        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();
        connected.set(true);
    }

    public void send(Object message) throws Exception {
        byte[] data = codec.encode(message);
        // There is no connected check; before connect, outputStream is null and this write throws
        // NullPointerException.
        outputStream.write(data);
    }

  public Object sendAndReceive(Object message) throws Exception {
        Logs.debug("gpb$IoSession", "start send message");
        send(message);

        Logs.debug("gpb$IoSession", "start read response");
        return readFrame(inputStream, codec);
    }

    /**
     * Reads on until the bytes hold a whole frame, growing the array for longer replies. Each
     * read waits at most the read timeout, then throws SocketTimeoutException.
     */
    static Object readFrame(InputStream inputStream, MessageCodec codec) throws Exception {
        byte[] readBytes = new byte[1024];
        int total = 0;
        Object message = null;
        while (message == null) {
            // When the array is full it doubles, e.g. 1024 filled bytes become room for 2048, so
            // the next read continues at offset total.
            if (total == readBytes.length) {
                readBytes = Arrays.copyOf(readBytes, total * 2);
            }
            int len = inputStream.read(readBytes, total, readBytes.length - total);
            // End of stream before a whole frame arrives ends the wait with an exception rather
            // than looping.
            if (len < 0) {
                throw new IOException();
            }
            total += len;
            // Each pass decodes again from offset 0 over every byte read so far; a null result
            // means the frame is still incomplete.
            message = codec.decode(ByteBuffer.wrap(readBytes, 0, total));
        }
        return message;
    }
    
    /**
     * 关闭连接
     * @throws Exception 
     */
    public void close() throws Exception {
        // The null check makes a repeated close do nothing.
        if (socket != null) {
        	socket.close();
        	socket = null;
        	// The flag is cleared only after socket.close returns; if close throws, connected
        	// stays true.
        	connected.set(false);
		}
    }

	@Override
	public long getSessionId() {
		return sessionId;
	}
	
	public boolean isConnected() {
		return connected.get();
	}
}
