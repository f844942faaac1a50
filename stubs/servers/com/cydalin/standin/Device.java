package com.cydalin.standin;

import com.cydalin.core.sta.jni.StaV1;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for one device of the home (a plain stand-in, no maker's firmware): a plug, wall switch, curtain,
 * light, gateway, sensor or lock that answers the app's CoAP as the device does, on the LAN (its own UDP socket
 * on loopback) and relayed by the cloud socket ({@link #answer} with lan=false, reports through {@link #cloud}).
 * It hands out its LAN key on the relayed key request (serv/gen_dev_dync_pwd), takes LAN traffic only encrypted
 * with that key (through the staV1 stand-in, answering 413 otherwise), keeps the state the commands set and
 * reports changes where the app's last subscription asked: on the LAN to its subscriber (the app's CoAP server),
 * else to the cloud. {@link #refuse} makes it refuse the next command on a path with an error code.
 * <p>
 * The app keeps a device's LAN port as a signed 16-bit short (LocalWifiLink.port), which can't hold an ephemeral
 * port (32768 and up on Linux): the socket takes a free port below 32768, picked at random.
 */
public class Device {
    public final String id;
    public final int productId;
    public final int category;
    /** CoAP version the device speaks: 1, or 4 (locks, sensors, smart doors). */
    public final int version;
    /** Its serial (firmware id), as discovery reports it. */
    public volatile String fid;
    /** The paths sent to it, "lan " or "cloud " first, in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** A gateway's sub-devices (Zigbee sensors, locks), which its system check reports on. */
    public final List<Device> children = new CopyOnWriteArrayList<>();
    /** Where its messages to the cloud go while it is online to the cloud (set by the cloud-socket stand-in). */
    public volatile Consumer<byte[]> cloud;
    final DatagramSocket socket;
    private final JSONObject state;
    private final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    private volatile String token;
    private volatile InetSocketAddress subscriber;
    private int mid = new Random().nextInt(30000);

    public Device(String id, int productId, int category, int version, String state) {
        this.id = id;
        this.productId = productId;
        this.category = category;
        this.version = version;
        this.fid = "fid-" + id;
        try {
            this.state = new JSONObject(state);
            this.socket = bindBelow32768();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Thread t = new Thread(this::serve, "device-" + id);
        t.setDaemon(true);
        t.start();
    }

    private static DatagramSocket bindBelow32768() throws Exception {
        Random random = new Random();
        for (int i = 0; ; i++) {
            try {
                return new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 10000 + random.nextInt(22768)));
            } catch (BindException e) {
                if (i > 100) throw e;
            }
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Its state now, as it reports it. */
    public synchronized JSONObject state() {
        try {
            return new JSONObject(state.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Changes its state as the device itself would (a button pressed, a sensor tripped), and reports it. */
    public void set(String key, Object value) {
        synchronized (this) {
            put(key, value);
        }
        report();
    }

    /** The next command on this path is refused with the code. */
    public void refuse(String path, int code) {
        refusals.put(path, code);
    }

    /** A command the cloud itself sends it (as for a scene the cloud runs): done as a relayed one. */
    public void fromCloud(String path, String json) {
        Request request = new Request(CoAP.Code.POST, CoAP.Type.CON);
        request.getOptions().setUriPath(path);
        request.getOptions().addUriQuery("dev_id=" + id);
        request.setMID(1);
        request.setToken(new byte[0]);
        request.setPayload(json);
        answer(new Serializer().serialize(request).getBytes(), false);
    }

    /** The LAN key it handed out last, or null. */
    public String token() {
        return token;
    }

    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                byte[] out = answer(Arrays.copyOf(in.getData(), in.getLength()), true);
                if (out != null) socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (Exception e) {
                if (socket.isClosed()) return;
            }
        }
    }

    /**
     * The answer to one CoAP message: sent on the LAN (payloads encrypted with its key) or relayed by the cloud
     * (plain); null when none is due (a response, or an acknowledgement of its own report).
     */
    public byte[] answer(byte[] packet, boolean lan) {
        DataParser parser = new DataParser(packet);
        if (!parser.isRequest()) return null;
        Request request = parser.parseRequest();
        String path = request.getOptions().getUriPathString();
        log.add((lan ? "lan " : "cloud ") + path);
        byte[] body = request.getPayload();
        int code = 200;
        String reply = null;
        boolean changed = false;
        if (lan && body.length > 0) {
            body = token == null ? null : StaV1.unpack(body, key());
            if (body == null) code = 413; // not encrypted with its key
        }
        Integer refused = refusals.remove(path);
        if (code == 200 && refused != null) code = refused;
        if (code == 200) {
            try {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JSONObject in = text.isEmpty() ? new JSONObject() // a bare list comes as {"req": list}
                        : text.startsWith("[") ? new JSONObject().put("req", new JSONArray(text)) : new JSONObject(text);
                synchronized (this) {
                    String before = state.toString();
                    reply = handle(path, request.getCode() == CoAP.Code.PUT, in, request.getOptions().getUriQuery());
                    changed = !before.equals(state.toString());
                }
            } catch (Refused e) {
                code = e.code;
            } catch (UnsupportedOperationException e) {
                code = 404;
            } catch (Exception e) {
                code = 400;
            }
        }
        byte[] out = respond(request, code, reply, lan);
        if (changed) report();
        return out;
    }

    /** Does what the command asks and gives the answer's body (JSON) or null. */
    private String handle(String path, boolean put, JSONObject in, List<String> query) throws Exception {
        switch (path) {
            case "serv/gen_dev_dync_pwd":
                token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                return new JSONObject().put("token", token).toString();
            case "serv/dev_heart":
            case "serv/dev_nfy":
                return null;
            case "serv/sub_state":
            case "v4/dvs/ats/sst": // mode 1 asks for reports on the LAN (to the app's port), 2 for reports through the cloud
                subscriber = in.optInt("app_mode", in.optInt("m", 1)) == 2 ? null
                        : new InetSocketAddress(InetAddress.getLoopbackAddress(), in.optInt("app_port", in.optInt("port")));
                return new JSONObject().put("dev_id", id).toString();
            case "serv/cancel_state":
                subscriber = null;
                return null;
            case "v4/dev/ats": // GET reads its attributes, PUT sets them
                for (Iterator<String> keys = in.keys(); put && keys.hasNext(); ) {
                    String key = keys.next();
                    if (!"seri_no".equals(key) && !"attrver".equals(key)) put(key, in.get(key));
                }
                return attrs().toString();
            case "ctrl/query_status":
                return state.toString();
            case "ctrl/batch_query_status":
                return new JSONObject().put("data", new JSONObject().put(id, state.toString())).toString();
            case "serv/firm_ver":
                return new JSONObject().put("version", state.optString("version", "1.0")).toString();
            case "serv/firm_up": // fetches the firmware the cloud holds for it ("ota") and installs it, telling each step as it comes
                final String next = state.optString("ota", state.optString("version"));
                later(() -> {
                    for (String step : new String[]{"start_down", "down_success", "start_upgrd"}) {
                        tell("event/" + step, "{}");
                        pause(300);
                    }
                    synchronized (Device.this) {
                        put("version", next);
                    }
                    tell("event/upgrd_success", "{\"new_ver\":\"" + next + "\"}");
                });
                return null;
            case "ctrl/switch_on":
            case "ctrl/switch_off":
                JSONArray channels = in.optJSONArray("channels");
                for (int i = 0; channels != null && i < channels.length(); i++) {
                    put(channels.getString(i) + "_status", path.endsWith("on") ? "1" : "0");
                }
                return null;
            case "ctrl/turn_on_light":
            case "ctrl/turn_off_light":
                put(category == 560 ? "status" : "light_status", path.endsWith("on_light") ? 1 : 0);
                return null;
            case "ctrl/closing":
                put("close_per", in.getInt("percent"));
                return null;
            case "ctrl/diagnose": // a gateway checks itself and its sub-devices, then reports each step
                final JSONObject onlines = new JSONObject().put("on", new JSONArray()).put("off", new JSONArray());
                for (Device child : children) onlines.getJSONArray(child.cloud != null ? "on" : "off").put(child.id);
                final String checks = new JSONObject().put("dns", 1).put("innet", 1).put("server_conn", cloud != null ? 1 : 0)
                        .put("memory", 1).put("flash", 1).put("progress", 1).put("onlines", onlines).put("finish", 1).toString();
                later(() -> tell("ctrl/diagnose_feedback", checks));
                return null;
            case "v4/dev/ops/cpw": // a lock checks a user's password ({"pid","epw"}, maybe as "req") against "pw<pid>"
            case "v4/dev/ops/ulk": // ... and opens on it
                JSONObject key = in.optJSONObject("req") != null ? in.getJSONObject("req") : in;
                if (!key.optString("epw").equals(state.optString("pw" + key.optInt("pid", 1)))) throw new Refused(518);
                if (path.endsWith("ulk")) {
                    put("ls", 1);
                    if (category == 520) later(() -> tell("event/unlocking", new JSONObject().toString())); // a lock tells it opened
                }
                return null;
            case "v4/dev/cgs/lps": // a lock's user privileges: each new one ("pid":-1) gets the next free id
                JSONArray users = state.optJSONArray("lps") != null ? state.getJSONArray("lps") : new JSONArray();
                JSONArray given = new JSONArray();
                JSONArray asked = in.optJSONArray("req") != null ? in.getJSONArray("req") : new JSONArray();
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject user = asked.getJSONObject(i);
                    if (user.optInt("pid", -1) < 0) user.put("pid", users.length() + 2); // 1 is the admin
                    users.put(user);
                    given.put(new JSONObject().put("pid", user.getInt("pid")));
                }
                put("lps", users);
                return given.toString();
            case "v4/dev/cgs/ulps": // a lock's user passwords ([{"pid","epw"}]), set with the admin's ("aid", "aep")
                String admin = "pw" + query.stream().filter(q -> q.startsWith("aid=")).map(q -> q.substring(4)).findFirst().orElse("");
                if (!query.contains("aep=" + state.optString(admin))) throw new Refused(4602); // not the admin's password
                JSONArray pws = in.getJSONArray("req");
                for (int i = 0; i < pws.length(); i++) put("pw" + pws.getJSONObject(i).getInt("pid"), pws.getJSONObject(i).getString("epw"));
                return null;
            case "ctrl/set_match_mode":
                put("wifi_ssid", in.optString("wifi_ssid"));
                return null;
        }
        if (path.startsWith("ctrl/set_")) { // ctrl/set_<attribute>: the payload's first value
            Iterator<String> keys = in.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"seri_no".equals(key)) {
                    put(path.substring("ctrl/set_".length()), in.get(key));
                    return null;
                }
            }
        }
        if (path.startsWith("v4/dev/cgs/") || path.startsWith("ctrl/")) {
            for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"seri_no".equals(key)) put(key, in.get(key));
            }
            put("last_op", path.substring(path.lastIndexOf('/') + 1));
            return null;
        }
        throw new UnsupportedOperationException(path);
    }

    private void put(String key, Object value) {
        try {
            state.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A command the device refuses, with its error code. */
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            this.code = code;
        }
    }

    /** The state as a CoAP-4 device reports its attributes: {"name":{"v":value,"cst":1}}. */
    private JSONObject attrs() throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = state.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, new JSONObject().put("v", state.get(key)).put("cst", 1));
        }
        return out;
    }

    private byte[] key() {
        return token.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] seal(String json, boolean lan) {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        return lan ? StaV1.pack(plain, key()) : plain;
    }

    /**
     * The response: to a v4 path the outcome is the CoAP code with {"ec":code}, to the others err_code in its query
     * (a v4 device's key request is an old path).
     */
    private byte[] respond(Request request, int code, String body, boolean lan) {
        boolean ok = code == 200;
        boolean v4 = request.getOptions().getUriPathString().startsWith("v4");
        Response response = new Response(ok || !v4 ? CoAP.ResponseCode.CONTENT : CoAP.ResponseCode.BAD_REQUEST);
        response.setType(request.isConfirmable() ? CoAP.Type.ACK : CoAP.Type.NON);
        response.setMID(request.getMID());
        response.setToken(request.getToken());
        response.getOptions().setUriPath(request.getOptions().getUriPathString());
        if (v4) {
            response.getOptions().addUriQuery("fi=" + id);
            if (!ok) body = "{\"ec\":" + code + "}";
        } else {
            response.getOptions().addUriQuery("dev_id=" + id);
            response.getOptions().addUriQuery("err_code=" + code);
        }
        if (body != null && (ok || v4) && !(lan && token == null)) response.setPayload(seal(body, lan));
        return new Serializer().serialize(response).getBytes();
    }

    /** Reports its state: to the app that subscribed on the LAN, else to the cloud while online there. */
    private void report() {
        try {
            JSONObject now;
            synchronized (this) {
                now = version == 4 ? attrs() : new JSONObject(state.toString());
            }
            tell(version == 4 ? "v4/xui/ats" : "ctrl/query_status", now.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the app a message of its own (a POST on path): on the LAN to its subscriber, else through the cloud. */
    private void tell(String path, String json) {
        InetSocketAddress to = subscriber;
        boolean lan = to != null && token != null;
        Consumer<byte[]> up = cloud;
        if (!lan && up == null) return;
        try {
            Request message = new Request(CoAP.Code.POST, lan ? CoAP.Type.CON : CoAP.Type.NON);
            message.getOptions().setUriPath(path);
            message.getOptions().addUriQuery((version == 4 ? "fi=" : "dev_id=") + id);
            synchronized (this) {
                message.setMID(mid = (mid + 1) & 0xffff);
            }
            message.setToken(new byte[0]);
            message.setPayload(seal(json, lan));
            byte[] out = new Serializer().serialize(message).getBytes();
            if (lan) {
                socket.send(new DatagramPacket(out, out.length, to));
            } else {
                up.accept(out);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a step of its own shortly after the answer in hand has gone out. */
    private static void later(Runnable step) {
        Thread t = new Thread(() -> {
            pause(100);
            step.run();
        });
        t.setDaemon(true);
        t.start();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /** Answers a discovery request the LAN's broadcast address got, from its own socket. */
    void discovered(Request request, InetSocketAddress finder) throws Exception {
        String path = request.getOptions().getUriPathString();
        JSONObject asked = new JSONObject(request.getPayloadString() == null || request.getPayloadString().isEmpty()
                ? "{}" : request.getPayloadString());
        int pid = asked.optInt("pdt_id", asked.optInt("pid"));
        if (pid > 0 && pid != productId) return;
        Request answer = new Request(CoAP.Code.POST, CoAP.Type.NON);
        JSONObject info = new JSONObject();
        if ("serv/dev_dsc".equals(path)) {
            answer.getOptions().setUriPath("serv/dev_dsc");
            answer.getOptions().addUriQuery("dev_id=" + id);
            info.put("dev_ip", "127.0.0.1").put("dev_port", port()).put("pdt_id", productId).put("dev_mac", "00:11:22:33:44:55")
                    .put("dev_ver", "1.0").put("dev_fid", fid);
        } else if ("v4/dvs/ops/dis".equals(path)) {
            answer.getOptions().setUriPath("v4/dvs/ops/ntf");
            info.put("did", id).put("pid", productId).put("mac", "00:11:22:33:44:55").put("ver", "1.0").put("fid", fid);
        } else {
            return;
        }
        answer.setMID(request.getMID() + 1);
        answer.setToken(new byte[0]);
        answer.setPayload(info.toString());
        byte[] out = new Serializer().serialize(answer).getBytes();
        socket.send(new DatagramPacket(out, out.length, finder));
    }
}
