package com.cydalin.standin.camera;

import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.spotmau.SpotmauPacketFactory;
import com.cydalin.core.p2p.spotmau.protocol.PacketHeader;
import com.cydalin.core.p2p.spotmau.protocol.body.EncodedMediaData;
import com.cydalin.core.p2p.spotmau.protocol.body.ShortBinaryBody;
import com.cydalin.core.p2p.protocol.body.SPDataBody;
import com.cydalin.core.p2p.protocol.body.SPPayloadBody;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

/**
 * Stand-in (not part of the app) for a camera or doorbell of the app's own P2P kind, on loopback: the
 * SpotmauP2PClient stand-in reaches it at the address it sets in the system property "spotmau.p2p.relay"
 * (an ephemeral port). It answers the two channels of a session for its own uid: on the control channel
 * it answers the access request (CoAP bytes, answered by {@link #coap}) and takes talk-back audio; on the
 * media channel it streams its pattern ({@link PatternEncoder}) once a live view is asked for, key frames
 * encrypted with the stream key as the app's own cipher does. Switched off, it refuses every session.
 */
public class CameraStandIn implements AutoCloseable {
    private final String uid;
    private final ServerSocket server;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    /** Talk-back audio frames the app sent, decrypted with the stream key. */
    public final List<byte[]> talkBack = new CopyOnWriteArrayList<>();
    /** Answers a CoAP request that reaches the camera over its P2P control channel (the access request). */
    public volatile UnaryOperator<byte[]> coap = request -> null;
    private volatile boolean on = true;
    private volatile String streamKey;
    private volatile Socket media;
    private volatile Thread streamer;
    private volatile byte[] corruptFrame;

    public CameraStandIn(String uid) throws IOException {
        this.uid = uid;
        server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        System.setProperty("spotmau.p2p.relay", "127.0.0.1:" + server.getLocalPort());
        Thread accept = new Thread(this::accept, "camera-standin-" + uid);
        accept.setDaemon(true);
        accept.start();
    }

    /** Switches the camera on or off; off, it ends its sessions and answers no new one. */
    public void power(boolean on) throws IOException {
        this.on = on;
        if (!on) {
            stopStream();
            for (Socket s : sockets) {
                s.close();
            }
        }
    }

    /** Starts streaming with the stream key it gave in its live-view answer (null: no encryption). */
    public synchronized void startStream(String key) {
        streamKey = key;
        if (streamer == null) {
            streamer = new Thread(this::stream, "camera-standin-stream");
            streamer.setDaemon(true);
            streamer.start();
        }
    }

    public synchronized void stopStream() {
        if (streamer != null) {
            streamer.interrupt();
            streamer = null;
        }
    }

    public boolean streaming() {
        return streamer != null;
    }

    /** Sends these bytes once as the next key frame, as a damaged frame would arrive. */
    public void corruptNextKeyFrame(byte[] bytes) {
        corruptFrame = bytes;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] hello = new byte[65];
                in.readFully(hello);
                int end = 0;
                while (end < 64 && hello[end] != 0) {
                    end++;
                }
                boolean mine = on && uid.equals(new String(hello, 0, end, "UTF-8"));
                socket.getOutputStream().write(mine ? 1 : 0);
                if (!mine) {
                    socket.close();
                    continue;
                }
                sockets.add(socket);
                if (hello[64] == 2) {
                    media = socket;
                } else {
                    Thread control = new Thread(() -> control(socket, in), "camera-standin-control");
                    control.setDaemon(true);
                    control.start();
                }
            } catch (IOException e) {
                // closed, or a connection that went away before its hello
            }
        }
    }

    private void control(Socket socket, DataInputStream in) {
        SpotmauPacketFactory factory = new SpotmauPacketFactory();
        try {
            while (true) {
                byte[] head = new byte[14];
                in.readFully(head);
                PacketHeader header = new PacketHeader();
                header.parse(head, 0, 14);
                byte[] body = new byte[header.bodyLength];
                in.readFully(body);
                IpcPacket packet = factory.createPacket(header);
                if (packet.body == null || header.ctrlType == ProtocolDefines.SPCtrlType.ACK) {
                    continue;
                }
                packet.parse(body, 0, body.length);
                if (header.proto == 1) {
                    byte[] answer = coap.apply(((SPPayloadBody) packet.body).payload);
                    if (answer != null) {
                        IpcPacket reply = factory.createAckPacket((byte) 1);
                        ((ShortBinaryBody) reply.body).payload = answer;
                        send(socket, reply);
                    }
                } else if (header.proto == 100) {
                    byte[] audio = ((SPDataBody) packet.body).payload;
                    String key = streamKey;
                    talkBack.add(key == null ? audio : CoapCrypto.decryptBytes(audio, key));
                }
            }
        } catch (Exception e) {
            sockets.remove(socket);
        }
    }

    private static synchronized void send(Socket socket, IpcPacket packet) throws Exception {
        packet.make();
        OutputStream out = socket.getOutputStream();
        out.write(packet.data);
        out.flush();
    }

    private void stream() {
        PatternEncoder encoder = new PatternEncoder();
        SpotmauPacketFactory factory = new SpotmauPacketFactory();
        try {
            for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
                boolean key = n % 10 == 0;
                byte[] frame = encoder.encode(key);
                if (key && corruptFrame != null) {
                    frame = corruptFrame;
                    corruptFrame = null;
                }
                String secret = streamKey;
                IpcPacket packet = factory.createCtrlPacket((byte) 10);
                packet.header.ctrlType = ProtocolDefines.SPCtrlType.NON;
                EncodedMediaData body = (EncodedMediaData) packet.body;
                body.codecId = 0;
                body.timeStamp = System.currentTimeMillis();
                body.key = (byte) (key ? 1 : 0);
                body.online = 1;
                body.payload = key && secret != null ? CoapCrypto.encryptBytes(frame, secret) : frame;
                Socket socket = media;
                if (socket != null && !socket.isClosed()) {
                    send(socket, packet);
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // stopped, or the session went away
        }
    }

    @Override
    public void close() throws IOException {
        stopStream();
        server.close();
        for (Socket s : sockets) {
            s.close();
        }
        System.clearProperty("spotmau.p2p.relay");
    }
}
