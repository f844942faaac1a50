package com.cydalin.standin.cloud;

import com.cydalin.core.gpb.jni.PbAsyncMessage;
import com.cydalin.core.gpb.jni.PbDeliverMessage;
import com.cydalin.core.gpb.jni.PbDeviceStatus;
import com.cydalin.core.gpb.jni.PbHeartbeatReply;
import com.cydalin.core.gpb.jni.PbKickOffApp;
import com.cydalin.core.gpb.jni.PbLogout;
import com.cydalin.core.gpb.jni.PbLogoutReply;
import com.cydalin.core.gpb.jni.PbNotifyDeviceOnline;
import com.cydalin.core.gpb.jni.PbOfflineMessageItem;
import com.cydalin.core.gpb.jni.PbOfflineMessageReply;
import com.cydalin.core.gpb.jni.PbOfflineMessageReq;
import com.cydalin.core.gpb.jni.PbPushMessage;
import com.cydalin.core.gpb.jni.PbQueryDeviceStatus;
import com.cydalin.core.gpb.jni.PbQueryDeviceStatusReply;
import com.cydalin.core.gpb.jni.PbQueryLoginServ;
import com.cydalin.core.gpb.jni.PbQueryLoginServReply;
import com.cydalin.core.gpb.jni.PbServInitReply;
import com.cydalin.core.gpb.jni.PbServLogin;
import com.cydalin.core.gpb.jni.PbServLoginReply;
import com.cydalin.core.gpb.jni.ProtobufMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in (not part of the app) for the cloud's own socket, on loopback: a TLS server on an ephemeral port
 * speaking the app's frames (0xAA, length, checksum, name length, session id, version, reserved, type name,
 * protobuf body encoded by the GpbCodec stand-in through the app's Pb* classes), answering each request on
 * its frame's session id. It logs in the accounts it was given ({@link #account}), answers heartbeats,
 * offline-message pages and device-status queries, takes LoginOut, pushes PushMessage / KickOffApp /
 * NotifyDeviceOnline, and hands relayed device messages to a {@link RelayedDevice}. A plain-TCP port answers
 * the address lookup (QueryLoginServ) with the TLS port. Its certificate is made by the JDK's keytool, with
 * a subject the app's trust manager accepts; {@link #TRUST_STORE} is the store a test or the start trusts.
 */
public class CloudSocket implements AutoCloseable {
    /** PKCS12 store holding the certificate (and its key); its password is {@link #STORE_PASSWORD}. */
    public static final File TRUST_STORE = makeCertificate();
    public static final String STORE_PASSWORD = "standin";

    private final ServerSocket tls;
    private final ServerSocket lookup;
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // name -> {password, user id, autolog}
    private final Map<String, Integer> devices = new ConcurrentHashMap<>();
    private final List<String> held = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicLong sessions = new AtomicLong(1L << 40);
    private volatile RelayedDevice relay;
    private volatile boolean heartbeats = true;
    private volatile Link link; // the logged-in connection
    private volatile boolean closed;

    public CloudSocket() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(TRUST_STORE)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tls = context.getServerSocketFactory().createServerSocket(0, 8, loopback);
        lookup = new ServerSocket(0, 8, loopback);
        accept(tls, true);
        accept(lookup, false);
    }

    /** The TLS login server's port on 127.0.0.1. */
    public int port() {
        return tls.getLocalPort();
    }

    /** The plain-TCP address lookup's port on 127.0.0.1. */
    public int lookupPort() {
        return lookup.getLocalPort();
    }

    /** An account it accepts: its login name (phone or e-mail), password and user id. */
    public void account(String name, String password, int userId) {
        accounts.put(name, new String[]{password, String.valueOf(userId), "auto-" + userId + "-" + System.nanoTime()});
    }

    /** A device it knows, with its online state (1 online, 0 offline, 2 asleep), as QueryDeviceStatus answers it. */
    public void device(String deviceId, int status) {
        devices.put(deviceId, status);
    }

    /** Sets a device's online state and tells the logged-in app (NotifyDeviceOnline). */
    public void deviceOnline(String deviceId, int status) throws IOException {
        device(deviceId, status);
        PbNotifyDeviceOnline m = new PbNotifyDeviceOnline();
        m.session_id = sessions.getAndIncrement();
        m.device_id = deviceId;
        m.device_status = status;
        Link l = linked();
        m.user_id = l.userId;
        l.send("ezAppApp.NotifyDeviceOnline", m.session_id, 1, encode(m));
    }

    /** A push message (its JSON body) held for the app until it asks for its offline messages. */
    public void hold(String body) {
        held.add(body);
    }

    /** Pushes a message (its JSON body) to the logged-in app now. */
    public void push(String body) throws IOException {
        Link l = linked();
        PbPushMessage m = pushMessage(body, l.userId);
        l.send("ezAppApp.PushMessage", m.session_id, 1, encode(m));
    }

    /** Tells the logged-in app it is kicked off (1 another login, 2 link closed, 3 password changed). */
    public void kickOff(int flag) throws IOException {
        Link l = linked();
        PbKickOffApp m = new PbKickOffApp();
        m.session_id = sessions.getAndIncrement();
        m.user_id = l.userId;
        m.kick_flag = flag;
        l.send("ezAppApp.KickOffApp", m.session_id, 1, encode(m));
    }

    /** The device stand-in that relayed device messages go to. */
    public void relay(RelayedDevice device) {
        relay = device;
    }

    /** A message the device sends the app unasked (a report or an event), in the form of {@code version}. */
    public void fromDevice(String deviceId, int version, byte[] message) throws IOException {
        answer(linked(), deviceId, version, message, sessions.getAndIncrement(), null);
    }

    /** Whether heartbeats are answered (true at first). */
    public void answerHeartbeats(boolean answer) {
        heartbeats = answer;
    }

    /** Closes the logged-in connection, as a lost network would. */
    public void dropLink() throws IOException {
        Link l = link;
        link = null;
        if (l != null) l.socket.close();
    }

    /** Whether an app is logged in on a connection that is still open. */
    public boolean linked(long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        while (link == null && System.currentTimeMillis() < end) Thread.sleep(20);
        return link != null;
    }

    /** How many frames of the type (e.g. "ezAppApp.HeartBeat", "raw" for version 3) it has received, waiting up to waitMillis for at least min. */
    public int received(String type, int min, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        while (Collections.frequency(received, type) < min && System.currentTimeMillis() < end) Thread.sleep(20);
        return Collections.frequency(received, type);
    }

    /** Forgets the accounts, devices, held messages, device stand-in and frames received; heartbeats answered again. */
    public void reset() {
        accounts.clear();
        devices.clear();
        held.clear();
        received.clear();
        relay = null;
        heartbeats = true;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        dropLink();
        tls.close();
        lookup.close();
    }

    private Link linked() throws IOException {
        Link l = link;
        if (l == null) throw new IOException("no app is logged in");
        return l;
    }

    private void accept(final ServerSocket server, final boolean secure) {
        Thread t = new Thread(() -> {
            while (!closed) {
                try {
                    final Socket s = server.accept();
                    Thread c = new Thread(() -> serve(new Link(s), secure), "cloud-socket-link");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "cloud-socket-accept");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Link l, boolean secure) {
        try {
            while (true) {
                Frame f = l.read();
                if (f == null) break;
                received.add(f.version == 3 ? "raw" : f.name);
                if (secure) handle(l, f);
                else if ("ezAppApp.QueryLoginServ".equals(f.name)) lookup(l, f);
            }
        } catch (Exception e) {
            // the app closed the connection, or sent what it can't read: the connection ends
        } finally {
            if (link == l) link = null;
            try {
                l.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void lookup(Link l, Frame f) throws Exception {
        decode(new PbQueryLoginServ(), f.body);
        PbQueryLoginServReply r = new PbQueryLoginServReply();
        r.sever_ip = 127 | 1 << 24; // 127.0.0.1, low byte first
        r.sever_port = Short.reverseBytes((short) port()) & 0xFFFF;
        r.status_code = 200;
        l.send("ezAppApp.QueryLoginServReply", f.session, 1, encode(r));
    }

    private void handle(Link l, Frame f) throws Exception {
        if (f.version == 3) {
            relayed(l, null, RelayedDevice.RAW, f.body, f.session, null);
            return;
        }
        switch (f.name) {
            case "ezAppApp.ServInit": {
                PbServInitReply r = new PbServInitReply();
                r.session_id = f.session;
                r.status = 200;
                l.send("ezAppApp.ServInitReply", f.session, 1, encode(r));
                break;
            }
            case "ezAppApp.ServLogin":
                login(l, f);
                break;
            case "ezAppApp.HeartBeat":
                if (heartbeats) {
                    PbHeartbeatReply r = new PbHeartbeatReply();
                    r.session_id = f.session;
                    r.status = 200;
                    l.send("ezAppApp.HeartBeatReply", f.session, 1, encode(r));
                }
                break;
            case "ezAppApp.OffLineMessageRequest":
                offline(l, f);
                break;
            case "ezAppApp.QueryDeviceStatus": {
                PbQueryDeviceStatus q = decode(new PbQueryDeviceStatus(), f.body);
                PbQueryDeviceStatusReply r = new PbQueryDeviceStatusReply();
                r.session_id = q.session_id;
                r.user_id = q.user_id;
                r.status = 200;
                r.device_infos = new PbDeviceStatus[q.device_list.length];
                for (int i = 0; i < r.device_infos.length; i++) {
                    r.device_infos[i] = new PbDeviceStatus();
                    r.device_infos[i].device_id = q.device_list[i];
                    Integer status = devices.get(q.device_list[i]);
                    r.device_infos[i].device_status = status == null ? 0 : status;
                }
                l.send("ezAppApp.QueryDeviceStatusReply", f.session, 1, encode(r));
                break;
            }
            case "ezAppApp.LoginOut": {
                PbLogout q = decode(new PbLogout(), f.body);
                PbLogoutReply r = new PbLogoutReply();
                r.session_id = q.session_id;
                r.status = 200;
                l.send("ezAppApp.LoginOutReply", f.session, 1, encode(r));
                break;
            }
            case "ezAppApp.DeliverMessage": {
                PbDeliverMessage m = decode(new PbDeliverMessage(), f.body);
                relayed(l, m.device_id, RelayedDevice.DELIVER, m.message, f.session, null);
                break;
            }
            case "spAsynMsg.Message": {
                PbAsyncMessage m = decode(new PbAsyncMessage(), f.body);
                relayed(l, m.header.to, RelayedDevice.ASYNC, m.body, f.session, m.header.from);
                break;
            }
            default: // PushMessageReply, NotifyDeviceOnlineAck: recorded only
        }
    }

    private void login(Link l, Frame f) throws Exception {
        PbServLogin q = decode(new PbServLogin(), f.body);
        String[] account = q.user_name == null ? null : accounts.get(q.user_name);
        PbServLoginReply r = new PbServLoginReply();
        r.session_id = q.session_id;
        if (account == null) {
            r.status = 404; // no such account
        } else if (!account[0].equals(q.user_pwd) && !account[0].equals(q.autolog_password)
                && !account[2].equals(q.autolog_password)) {
            r.status = 505; // account and password don't match
        } else {
            r.status = 200;
            r.full_id = "full-" + account[1];
            String contact = q.user_name.contains("@") ? "\"email\":\"" + q.user_name + "\"" : "\"phone\":\"" + q.user_name + "\"";
            r.user_info_json = "{\"user_id\":" + account[1] + ",\"name\":\"user" + account[1] + "\"," + contact
                    + ",\"user_token\":\"token-" + account[1] + "\",\"autolog_password\":\"" + account[2] + "\"}";
            l.userId = account[1];
        }
        l.send("ezAppApp.ServLoginReply", f.session, 1, encode(r));
        if (r.status == 200) {
            Link old = link;
            link = l;
            if (old != null && old != l) old.socket.close();
        }
    }

    private void offline(Link l, Frame f) throws Exception {
        PbOfflineMessageReq q = decode(new PbOfflineMessageReq(), f.body);
        PbOfflineMessageReply r = new PbOfflineMessageReply();
        r.session_id = q.session_id;
        r.status = 200;
        List<PbOfflineMessageItem> page = new ArrayList<>();
        if (q.batch_number >= 0) {
            while (!held.isEmpty() && page.size() < Math.max(1, q.batch_count)) {
                PbOfflineMessageItem item = new PbOfflineMessageItem();
                item.message_name = "ezAppApp.PushMessage";
                item.message_time = System.currentTimeMillis();
                item.gpb_message = encode(pushMessage(held.remove(0), l.userId));
                page.add(item);
            }
            r.rest_count = held.size();
        } else {
            r.rest_count = -1; // the app's last request: paging ends
        }
        r.current_count = page.size();
        r.offline_messages = page.toArray(new PbOfflineMessageItem[0]);
        r.name_count_info = "{\"ezAppApp.PushMessage\":" + page.size() + "}";
        l.send("ezAppApp.OffLineMessageReply", f.session, 1, encode(r));
    }

    private void relayed(Link l, String deviceId, int version, byte[] message, long session, String from) throws IOException {
        RelayedDevice d = relay;
        List<byte[]> answers = d == null ? null : d.onRelayed(deviceId, version, message);
        if (answers == null) return;
        for (byte[] a : answers) answer(l, deviceId, version, a, session, from);
    }

    private void answer(Link l, String deviceId, int version, byte[] message, long session, String to) throws IOException {
        if (version == RelayedDevice.RAW) {
            l.send(null, session, 3, message);
        } else if (version == RelayedDevice.ASYNC) {
            PbAsyncMessage m = new PbAsyncMessage();
            m.header.id = session;
            m.header.from = deviceId;
            m.header.from_type = 1; // a device
            m.header.to = to;
            m.header.content_type = 2; // CoAP
            m.header.session_id = String.valueOf(session);
            m.body = message;
            l.send("spAsynMsg.Message", session, 2, encode(m));
        } else {
            PbDeliverMessage m = new PbDeliverMessage();
            m.device_id = deviceId;
            m.user_id = l.userId;
            m.message = message;
            m.session_id = session;
            l.send("ezAppApp.DeliverMessage", session, 1, encode(m));
        }
    }

    private PbPushMessage pushMessage(String body, String userId) {
        PbPushMessage m = new PbPushMessage();
        m.session_id = sessions.getAndIncrement();
        m.user_id = userId;
        m.push_id = "push-" + m.session_id;
        m.message = body.getBytes(StandardCharsets.UTF_8);
        return m;
    }

    private static byte[] encode(ProtobufMessage m) throws IOException {
        try {
            return m.encodeProtobuf();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    private static <T extends ProtobufMessage> T decode(T m, byte[] body) throws Exception {
        m.decodeProtobuf(body, 0, body.length);
        return m;
    }

    private static final class Frame {
        String name;
        long session;
        int version;
        byte[] body;
    }

    /** One connection of the app: frames in, frames out, each written whole. */
    private static final class Link {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        volatile String userId;

        Link(Socket socket) {
            this.socket = socket;
            try {
                in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        Frame read() throws IOException {
            int head = in.read();
            if (head < 0) return null;
            if (head != 0xAA) throw new IOException("not a frame");
            int total = in.readInt();
            if (total < 22) throw new IOException("bad length");
            byte[] rest = new byte[total - 5];
            in.readFully(rest);
            ByteBuffer b = ByteBuffer.wrap(rest);
            b.getShort(); // checksum
            int nameLength = b.getShort() & 0xFFFF;
            Frame f = new Frame();
            f.session = b.getLong();
            f.version = b.get() & 0xFF;
            b.getInt(); // reserved
            byte[] name = new byte[nameLength];
            b.get(name);
            f.name = new String(name, StandardCharsets.UTF_8);
            f.body = new byte[b.remaining()];
            b.get(f.body);
            return f;
        }

        synchronized void send(String type, long session, int version, byte[] body) throws IOException {
            byte[] name = type == null ? new byte[0] : type.getBytes(StandardCharsets.UTF_8);
            ByteBuffer b = ByteBuffer.allocate(22 + name.length + body.length);
            b.put((byte) 0xAA).putInt(b.capacity()).putShort((short) 0).putShort((short) name.length)
                    .putLong(session).put((byte) version).putInt(0).put(name).put(body);
            out.write(b.array());
            out.flush();
        }
    }

    /** A key pair and self-signed certificate for the login server, made once by the JDK's keytool. */
    private static File makeCertificate() {
        try {
            File dir = java.nio.file.Files.createTempDirectory("cloud-socket").toFile();
            File store = new File(dir, "cloud.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=talk1.current-host.example", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            for (int c; (c = in.read()) >= 0; ) log.write(c);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IllegalStateException("keytool: " + log);
            store.deleteOnExit();
            dir.deleteOnExit();
            return store;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
