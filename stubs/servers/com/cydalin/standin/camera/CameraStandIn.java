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
import com.cydalin.standin.cloud.RelayedDevice;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in (not part of the app) for a camera or doorbell of the app's own P2P kind, on loopback: the
 * SpotmauP2PClient stand-in reaches it at the address it sets in the system property "spotmau.p2p.relay"
 * (an ephemeral port). Its CoAP 3 commands come relayed by the cloud socket stand-in ({@link RelayedDevice},
 * plain) or over its P2P control channel (the access request): it hands out its key (serv/gen_dev_dync_pwd),
 * answers and sets its attributes (ctrl/query_status, dev/get/attr(s), dev/set/attr(s), from {@link #state}), lists and
 * deletes the {@link #files} on its card, formats its card
 * and starts or stops its live stream (dev/opera/view_rtvideo answers the stream key). It answers the two
 * channels of a session for its own uid: on the control channel it takes talk-back audio; on the media channel
 * it streams its pattern ({@link PatternEncoder}) while a live view runs, key frames encrypted with the stream
 * key as the app's own cipher does. Switched off, it refuses every session and every command.
 */
public class CameraStandIn implements AutoCloseable, RelayedDevice {
    private final String id;
    private final String uid;
    /** Its attributes (IpcDeviceInfo's names), as it reports them. */
    public final JSONObject state;
    /** The CoAP paths sent to it, in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    /** Talk-back audio frames the app sent, decrypted with the stream key. */
    public final List<byte[]> talkBack = new CopyOnWriteArrayList<>();
    /** Where its reports to the cloud go (set by the test that puts it online there). */
    public volatile Consumer<byte[]> cloud;
    /** The files on its card, by name (yyyyMMddHHmmss_type.jpg or yyyyMMddHHmmss_type_seconds.mp4) with their sizes. */
    public final Map<String, Integer> files = new ConcurrentSkipListMap<>(Collections.reverseOrder());
    /** The stream key its live-view answer gives. */
    public final String streamKey = UUID.randomUUID().toString().substring(0, 16);
    private volatile boolean on = true;
    private volatile String token;
    private volatile String keyInUse;
    private volatile Socket media;
    private volatile Thread streamer;
    private volatile byte[] corruptFrame;

    public CameraStandIn(String id, String uid, String state) throws Exception {
        this.id = id;
        this.uid = uid;
        this.state = new JSONObject(state).put("p2p_id", uid);
        server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        System.setProperty("spotmau.p2p.relay", "127.0.0.1:" + server.getLocalPort());
        Thread accept = new Thread(this::accept, "camera-standin-" + uid);
        accept.setDaemon(true);
        accept.start();
    }

    /** Changes its state as the camera itself would (its card filling up) and reports it to the cloud. */
    public synchronized void set(String key, Object value) throws Exception {
        state.put(key, value);
        Request report = new Request(CoAP.Code.POST, CoAP.Type.NON);
        report.getOptions().setUriPath("ctrl/query_status");
        report.getOptions().addUriQuery("dev_id=" + id);
        report.setMID(0x4000 + log.size());
        report.setToken(new byte[0]);
        report.setPayload(state.toString());
        cloud.accept(new Serializer().serialize(report).getBytes());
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

    private synchronized void startStream() {
        keyInUse = streamKey;
        if (streamer == null) {
            streamer = new Thread(this::stream, "camera-standin-stream");
            streamer.setDaemon(true);
            streamer.start();
        }
    }

    private synchronized void stopStream() {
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
                    byte[] answer = answer(((SPPayloadBody) packet.body).payload, true);
                    if (answer != null) {
                        IpcPacket reply = factory.createAckPacket((byte) 1);
                        ((ShortBinaryBody) reply.body).payload = answer;
                        send(socket, reply);
                    }
                } else if (header.proto == 100) {
                    byte[] audio = ((SPDataBody) packet.body).payload;
                    String key = keyInUse;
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
                String secret = keyInUse;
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
    public List<byte[]> onRelayed(String deviceId, int version, byte[] message) {
        byte[] out = on && id.equals(deviceId) ? answer(message, false) : null;
        return out == null ? null : Collections.singletonList(out);
    }

    /** The answer to a CoAP request: over P2P its payload is encrypted with the key it handed out, relayed it is plain. */
    private byte[] answer(byte[] message, boolean p2p) {
        DataParser parser = new DataParser(message);
        if (!parser.isRequest()) {
            return null;
        }
        Request request = parser.parseRequest();
        String path = request.getOptions().getUriPathString();
        log.add(path);
        byte[] body = request.getPayload();
        if (p2p && body.length > 0) {
            body = token == null ? null : CoapCrypto.decryptBytes(body, token);
        }
        int code = 200;
        String reply = null;
        try {
            JSONObject in = body == null || body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            synchronized (this) {
                reply = handle(path, in);
            }
        } catch (Exception e) {
            code = body == null ? 413 : 400;
        }
        Response response = new Response(CoAP.ResponseCode.CONTENT);
        response.setType(request.isConfirmable() ? CoAP.Type.ACK : CoAP.Type.NON);
        response.setMID(request.getMID());
        response.setToken(request.getToken());
        response.getOptions().setUriPath(path);
        response.getOptions().addUriQuery("dev_id=" + id);
        response.getOptions().addUriQuery("err_code=" + code);
        if (reply != null && code == 200) {
            byte[] plain = reply.getBytes(StandardCharsets.UTF_8);
            response.setPayload(p2p ? CoapCrypto.encryptBytes(plain, token) : plain);
        }
        return new Serializer().serialize(response).getBytes();
    }

    private String handle(String path, JSONObject in) throws Exception {
        switch (path) {
            case "serv/gen_dev_dync_pwd":
                token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                return new JSONObject().put("token", token).toString();
            case "dev/opera/view_rtvideo":
                startStream();
                return new JSONObject().put("secret_key", streamKey).toString();
            case "dev/opera/stop_view_rtvideo":
                stopStream();
                return null;
            case "ctrl/query_status":
                return state.toString();
            case "dev/opera/get_videos": // newest first; "direct" 1 asks for those older than "datetime"
                JSONArray page = new JSONArray();
                String from = in.optString("datetime", "");
                for (Map.Entry<String, Integer> file : files.entrySet()) {
                    String time = file.getKey().substring(0, 14);
                    if (page.length() < in.optInt("count", 10) && (from.isEmpty()
                            || (in.optInt("direct") == 1 ? time.compareTo(from) <= 0 : time.compareTo(from) > 0))) {
                        page.put(new JSONObject().put("name", file.getKey()).put("size", file.getValue()));
                    }
                }
                return new JSONObject().put("amount", files.size()).put("files", page).toString();
            case "dev/opera/del_videos":
                JSONArray gone = in.getJSONArray("files");
                for (int i = 0; i < gone.length(); i++) {
                    files.remove(gone.getString(i));
                }
                return null;
            case "dev/opera/format_sd":
                state.put("sd_used_cap", 0);
                return null;
        }
        if (path.startsWith("dev/get/attr") || path.startsWith("dev/set/attr")) {
            JSONArray asked = in.optJSONArray("attrs");
            JSONArray attrs = new JSONArray();
            for (int i = 0; asked != null && i < asked.length(); i++) {
                JSONObject attr = asked.getJSONObject(i);
                String name = attr.getString("attr_name");
                if (path.startsWith("dev/set") && name.length() > 0) {
                    state.put(name, attr.get("attr_value"));
                }
                if (name.length() == 0) {
                    for (Iterator<String> names = state.keys(); names.hasNext(); ) {
                        String each = names.next();
                        attrs.put(new JSONObject().put("attr_name", each).put("attr_value", state.get(each)).put("err_code", 200));
                    }
                } else {
                    attrs.put(new JSONObject().put("attr_name", name).put("attr_value", state.opt(name)).put("err_code", 200));
                }
            }
            return new JSONObject().put("attrs", attrs).toString();
        }
        return null;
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
