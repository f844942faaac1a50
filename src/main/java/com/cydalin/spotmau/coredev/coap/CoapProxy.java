/*
 * Runs the app side of a CoAP link to devices: it encodes outgoing commands, parses incoming
 * requests and responses, and keeps one secure key per center device. A singleton owns a client
 * endpoint for sending, a server for receiving and a background handler thread that serially adds,
 * drops, locks and refreshes keys through messages. The URI path or query of each message picks a
 * version codec (1, 3, 4 or a logging fallback), and command requests and replies go through it.
 * Call setSerialNoSource first, which creates the listener list and the endpoint, then start,
 * which starts the key thread and the server. Key results reach registered listeners on the main
 * thread.
 */
package com.cydalin.spotmau.coredev.coap;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.coap.message.DskResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuFileInfoResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuFlagResPayload;
import com.cydalin.spotmau.coredev.coap.message.OtaNotificationReqPayload;
import com.cydalin.spotmau.coredev.coap.message.SequencedReqPayload;
import com.cydalin.spotmau.coredev.coap.opera.CoapV3Parser;
import com.cydalin.spotmau.coredev.coap.parser.CoapV4Parser;
import com.cydalin.spotmau.coredev.coap.parser.model.ErrCodeInfo;
import com.cydalin.spotmau.coredev.coap.v1.CoapMessageCodec;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCallbacks;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCodec;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketDropListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketErrorListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketInListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketOutListener;
import com.cydalin.spotmau.coredev.coap.extend.AppCoapServer;
import com.cydalin.spotmau.coredev.coap.extend.CoapCallback;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequestClient;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.extend.PayloadHolder;
import com.cydalin.spotmau.coredev.coap.extend.SecureKey;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.Listenable;
import com.cydalin.spotmau.coredev.command.dispatch.SequenceCounter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.api.DeviceApi;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.exception.InvalidParamException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.PatternSyntaxException;

import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.EmptyMessage;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.coap.OptionSet;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.CoAPEndpoint;
import org.eclipse.californium.core.network.Endpoint;
import org.eclipse.californium.core.network.EndpointManager;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.eclipse.californium.core.network.interceptors.MessageInterceptor;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;
import org.eclipse.californium.elements.RawData;

/**
 * Besides encoding and parsing, it reacts to device removal (DeviceRemoveListener) and to the
 * command helper's completion signal (onComplete), which it registers for in initEndpoint.
 */
public class CoapProxy implements CoapCallbacks, Listenable.Completion,
        IDeviceSourceOperation.DeviceRemoveListener {
    private static final String TAG = "CoapPx";

    /**
     * Lazily created by getInstance on first call; every other method here reaches shared state
     * through this one object.
     */
    private static CoapProxy instance;

    private CoapProxy() {
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static CoapProxy getInstance() {
        if (instance == null) {
            instance = new CoapProxy();
        }
        return instance;
    }


    /**
     * Created at most once by startServer; stays null until start() succeeds in binding a port.
     */
    private AppCoapServer server;

    /**
     * Source of sequence numbers for MIDs, "sno=" query values and request serial numbers; every
     * builder that calls next() needs setSerialNoSource to have run first.
     */
    private SequenceCounter serialNoSource;

    /**
     * Listeners are held weakly, so a listener that nobody else references is skipped at notify
     * time instead of being kept alive.
     */
    private List<WeakReference<CoapCallbacks.ResultCallback>> listeners;
    /**
     * The port the server was last tried on: 9090, 9092 or 9094 after startServer's probing.
     */
    private short port = 9090;
    /**
     * Keys are stored under the center device's id (see findKey). Child devices may map to the
     * very same SecureKey object, so an in-place setKey changes them all.
     */
    private Map<String, SecureKey> secureKeys = new ConcurrentHashMap<>();

    /**
     * Used only to post listener notifications onto the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Deprecated
    private ScheduledExecutorService scheduler;

    /**
     * Runs on the key thread, one message at a time, so the add, drop, refresh, lock and unlock
     * steps on secureKeys happen in the order they were posted.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Creates an empty placeholder key for a known device if none exists yet, then
                // tries to fetch it right away.
                case TASK_ADD:
                    String deviceId = (String) msg.obj;
                    DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                    if (device == null) {
                        // 确保安全秘钥只与设备对应
                        return false;
                    }
                    // Only a missing entry is created, so an existing key (even a valid one) is
                    // kept, and refreshKey then skips it if it is Valid or Acquiring.
                    if (!secureKeys.containsKey(deviceId)) {
                        Logs.debug(TAG, "add task#"+deviceId);
                        SecureKey key = new SecureKey(deviceId);
                        secureKeys.put(deviceId, key);
                    }
                    refreshKey(deviceId);
                    break;
                case TASK_DROP:
                    // Drops the entry under the exact id posted, with no mapping to a center
                    // device and no listener notification.
                    secureKeys.remove(msg.obj);
                    break;

                // Self-rescheduling sweep: it refreshes every stored key and, while any key is
                // missing or not Valid, posts itself again 10 s later. Once all keys are Valid the
                // loop stops until onDeviceDisconnected posts a new one.
                case TASK_REFRESH:
                    if (!running) {
                        return true;
                    }
                    // Read after refreshKey, so a key that has just moved to Acquiring still
                    // counts as invalid and keeps the sweep going.
                    boolean hasInvalid = false;
                    for (String devId : secureKeys.keySet()) {
                        refreshKey(devId);
                        SecureKey key = secureKeys.get(devId);
                        if (key == null || !SecureKey.KeyStatus.Valid.equals(key.peekStatus())) {
                            hasInvalid = true;
                        }
                    }
                    if (handler != null && hasInvalid) {
                        handler.sendEmptyMessageDelayed(TASK_REFRESH, 10 * 1000);
                    }
                    break;

                // Marks a key as being acquired from outside (requestKeyAcquire). A placeholder is
                // created first so that the lookup below finds something even for a new id.
                case TASK_LOCK:
                    String id = (String) msg.obj;
                    if (!secureKeys.containsKey(id)) {
                        Logs.debug(TAG, "mark key acquiring#"+id);
                        SecureKey key = new SecureKey(id);
                        secureKeys.put(id, key);
                    }
                    // findKey resolves the id to its center device's entry; the direct lookup is
                    // the fallback when that entry is absent.
                    SecureKey lockKey = findKey(id);
                    if (lockKey == null) {
                        lockKey = secureKeys.get(id);
                    }
                    lockKey.startAcquire();
                    break;

                // Undoes TASK_LOCK. An id that has no key at all is ignored.
                case TASK_UNLOCK:
                    String lockId = (String) msg.obj;
                    SecureKey key = findKey(lockId);
                    if (key == null) {
                        key = secureKeys.get(lockId);
                    }
                    if (key != null) {
                        Logs.debug(TAG, "unmark key acquiring#"+lockId);
                        key.cancelAcquire();
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Client side of the link; all commands from sendWithRetry go through the endpoint set here in
     * initEndpoint.
     */
    private CoapRequestClient coapClient;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Set by start(). refreshKey and the refresh sweep do nothing while it is false.
     */
    private volatile boolean running;
    private static final int TASK_ADD = 11;
    private static final int TASK_DROP = 12;
    private static final int TASK_REFRESH = 13;
    private static final int TASK_LOCK = 14;
    private static final int TASK_UNLOCK = 15;
    /**
     * Suffix for key thread names; it starts at -10000 and grows by one per thread, so the first
     * thread is named "GetingKey-10000".
     */
    private static int threadSeq = -1000 * 10;
    /**
     * Host id put into every URI built here through CoapUtils and the codecs.
     */
    private String hostId;
    /**
     * Volatile so the unsynchronized first check in ensureListeners sees a value written inside
     * the lock.
     */
    private volatile boolean initialized;

    /**
     * Codecs chosen by selectHandler for versions 1, 3 and 4; any other version gets
     * fallbackHandler.
     */
    private final CoapMessageCodec parserRegistry = new CoapMessageCodec();
    private final CoapV3Parser v3Handler = new CoapV3Parser();
    private final CoapV4Parser v4Handler = new CoapV4Parser();
    private final FallbackHandler fallbackHandler = new FallbackHandler();

    /**
     * Guards only the one-time onReady calls in ensureListeners.
     */
    private Object lock = new Object();

    /**
     * Must run before start() and before any builder: it installs the sequence source, creates the
     * listener list that addListener and the notify methods use, and builds the client endpoint.
     */
    public void setSerialNoSource(SequenceCounter generator) {
        this.serialNoSource = generator;
        listeners = new CopyOnWriteArrayList<>();
        initEndpoint();
    }

    /**
     * Builds the client endpoint on an ephemeral local port with one retransmission and a 3000 ms
     * ACK timeout, and hooks this class to the command helper's completion callback.
     */
    private void initEndpoint() {
        //这里可以设置一些参数   如果没有参数也可以不做设置
        NetworkConfig config = NetworkConfig.createStandardWithoutFile();
        config.setInt("MAX_RETRANSMIT", 1);
        config.setInt("ACK_TIMEOUT", 3 * 1000);
        coapClient = new CoapRequestClient();
        // No 414 resend (same MID) may be dropped as a duplicate response.
        config.setString("DEDUPLICATOR", "NO_DEDUPLICATOR");
        // Port 0 lets the system choose a free local port for the client, separate from the
        // server's 9090 range.
        Endpoint endpoint = new CoAPEndpoint(new InetSocketAddress(0), config);
        try {
            // A start failure is only logged; the endpoint is still handed to the client below.
            endpoint.start();
        } catch (IOException e) {
            Logs.error(TAG, "start coap endpoint err:" + e);
        }
        coapClient.setEndpoint(endpoint);
        if (endpoint instanceof CoAPEndpoint) {
            // The interceptor only logs MID, code and options of requests, responses and empty
            // messages passing the endpoint. Outgoing responses and empty messages are not logged.
            endpoint.addInterceptor(new MessageInterceptor() {
                @Override
                public void sendRequest(Request request) {
                    Logs.debugTagged(TAG,"send req#"+request.getMID()+", code="+request.getCode()+", opt="+request.getOptions());
                }

                @Override
                public void sendResponse(Response response) {
                }

                @Override
                public void sendEmptyMessage(EmptyMessage message) {
                }

                @Override
                public void receiveRequest(Request request) {
                    Logs.debugTagged(TAG,"rec req#"+request.getMID()+", code="+request.getCode()+", opt="+request.getOptions());
                }

                @Override
                public void receiveResponse(Response response) {
                    Logs.debugTagged(TAG,"rec res#"+response.getMID()+", code="+response.getCode()+", opt="+response.getOptions());
                }

                @Override
                public void receiveEmptyMessage(EmptyMessage message) {
                    Logs.debugTagged(TAG,"req#"+message.getMID()+", opt="+message.getOptions());
                }
            });
        }
        // Registers this object so that onComplete runs when the command helper signals
        // completion.
        CoapRequest.commandHelper.setListener(this);
    }

    /**
     * running is set first so that the TASK_REFRESH posted by startKeyThread is not skipped. Any
     * previous key thread is quit before a new one starts, and keys are cleared before the server
     * starts.
     */
    public void start() {
        running = true;
        stopKeyThread();
        startKeyThread();
        clearSecureKeys();
        startServer();
    }

    /**
     * Clears the client endpoint, drops all keys and discards pending listener notifications on
     * the main thread; the key thread and server are left as they are.
     */
    public void stop() {
        if (coapClient != null) {
            Endpoint ep = coapClient.getEndpoint();
            if (ep != null) {
                ep.clear();
            }
        }
        clearSecureKeys();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Tries up to three ports, 9090, 9092 and 9094, moving on by two each time the server throws
     * IllegalStateException. If all three fail, server stays null, and a later start() tries again
     * because the guard only returns once a server exists.
     */
    private void startServer() {
        if (this.server != null) {
            return;
        }
        port = 9090;
        for (int i = 0; i < 3; i++) {
            try {
                this.server = new AppCoapServer(port);
                this.server.start();
                break;
            } catch (IllegalStateException e) {
                port += 2;
            }
        }
    }

    /**
     * The handler is bound to the new thread's looper with messageCallback, and one TASK_REFRESH
     * starts the sweep at once.
     */
    private void startKeyThread() {
        handlerThread = new HandlerThread("GetingKey" + (threadSeq++));
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), messageCallback);
        handler.sendEmptyMessage(TASK_REFRESH);
    }

    /**
     * Quitting the looper ends the thread; messages still queued on the old handler are not
     * delivered.
     */
    private void stopKeyThread() {
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            handlerThread = null;
            System.gc();
        }
    }

    public short getPort() {
        return port;
    }


    public void setScheduler(ScheduledExecutorService es) {
        this.scheduler = es;
    }

    /**
     * Only the address is stored as hostId for URIs.
     */
    public void setHostId(String address, String port) {
        this.hostId = address;
    }

    /**
     * Rejects a null id or key and any TTL below 1000. An existing entry is updated in place, so
     * children that share the same SecureKey object see the new key too.
     */
    public void putSecureKey(String id, String key, short ttl) {
        if (id == null || key == null || ttl < (short) 1000) {
            Logs.debug(TAG, "try to update invalid key");
            return;
        }
        SecureKey registry = secureKeys.get(id);
        if (registry == null) {
            registry = new SecureKey(id, key, ttl);
            secureKeys.put(id, registry);
        } else {
            registry.setKey(key);
            registry.setTtl(ttl);
        }
    }

    /**
     * Unlike removeSecureKey, it tells listeners through onFailure, and only when an entry was
     * actually present.
     */
    public void dropSecureKey(String id) {
        if (id == null) {
            return;
        }
        if (secureKeys.containsKey(id)) {
            secureKeys.remove(id);
            notifyKeyRemoved(id);
        }

    }

    /**
     * A key still Acquiring is left as is. Otherwise its value is cleared but the entry stays,
     * listeners hear of the removal under the center id when one is found, a new acquire is queued
     * and a refresh sweep is ensured within 10 s.
     */
    public void onDeviceDisconnected(DeviceBase device) {
        SecureKey key = findKeyOf(device);
        if (key == null) {
            return;
        }
        if (key.peekStatus() == SecureKey.KeyStatus.Acquiring) {
            return;
        }
        key.setKey(null);

        if (device != null) {
            DeviceBase centerDev = DevicesHelper.findDeviceOf(device.id);
            // DevicesHelper.findDeviceOf maps the device to its center, and listeners get that
            // center id, the same id keys are stored under.
            notifyKeyRemoved(centerDev == null ? device.id : centerDev.id);
        }
        onDeviceStateChanged(device);

        // Posts a sweep only if none is queued, so repeated disconnects do not stack refresh
        // messages.
        if (!handler.hasMessages(TASK_REFRESH)) {
            handler.sendEmptyMessageDelayed(TASK_REFRESH, 10 * 1000);
        }
    }

    /**
     * 设备状态发生变化时，应考虑删掉原来的key，然后加入待更新列表
     *
     * @param device device info
     */
    public void onDeviceConnected(DeviceBase device) {
        final DeviceBase deivce = device;
        // The stale key is removed twice: once through the key thread (ordered with other key
        // tasks) and once directly with a listener notification.
        getInstance().postRemoveKeyTask(deivce.id);
        getInstance().dropSecureKey(deivce.id);

        // key should be same with its child
        List<DeviceBase> childDevices = DeviceCenter.getInstance().getChildDevices(deivce);
        // If a center key still exists, each child with a ready local channel is mapped to that
        // same object; otherwise each such child gets its own acquire task.
        SecureKey centerKey = findKeyOf(deivce);
        if (centerKey == null) {
            for (DeviceBase c : childDevices) {
                if (DevicesHelper.isLocalChannelReady(c)) {
                    addKeyAcquireTask(c.id);
                }
            }
        } else {
            for (DeviceBase c : childDevices) {
                if (!DevicesHelper.isLocalChannelReady(c)) {
                    continue;
                }
                secureKeys.put(c.id, centerKey);
            }
        }
    }

    /**
     * Re-encodes a raw CoAP request or response with one extra Uri-Query "sno=<n>" taken from the
     * sequence source; null input gives null.
     */
    public byte[] appendSerialNo(byte[] msg) {
        if (msg == null) {
            return null;
        }
        org.eclipse.californium.core.coap.Message coapMessage;
        DataParser parser = new DataParser(msg);
        if (parser.isResponse()) {
            coapMessage = parser.parseResponse();
        } else {
            coapMessage = parser.parseRequest();
        }
        OptionSet options = coapMessage.getOptions();
        // For example, if next() returns 57, the message gains the query option "sno=57" after its
        // existing queries.
        options.addUriQuery("sno=" + serialNoSource.next());
        coapMessage.setOptions(options);
        RawData raw;
        if (parser.isResponse()) {
            raw = new Serializer().serialize((Response) coapMessage);
        } else {
            raw = new Serializer().serialize((Request) coapMessage);
        }

        byte[] sendData = raw.getBytes();
        return sendData;
    }

    /**
     * Wraps a reply's raw payload, decoded as UTF-8 text, in a confirmable JSON POST with an empty
     * token, the given MID and a URI built from the reply and hostId.
     */
    public byte[] encodeDevCommand(int messageId, Reply reply) {
        String payloadForEncrypt = new String(reply.payload.rawData, CoAP.UTF8_CHARSET);
        Request request = new Request(CoAP.Code.POST);
        request.setType(CoAP.Type.CON);
        request.setToken(new byte[0]);
        request.setMID(messageId);
        request.getOptions().setContentFormat(MediaTypeRegistry.APPLICATION_JSON);
        request.setURI(CoapUtils.buildCoapUri(reply, hostId));
        request.setPayload(payloadForEncrypt);

        RawData raw = new Serializer().serialize(request);
        Logs.debug(TAG, "proxyDevCommand ----uri:" + request.getURI() + "----payload:" + payloadForEncrypt);
        return raw.getBytes();
    }


    /**
     * One serial number is used for the URI, the MID and the JSON payload of this confirmable POST
     * to the V4_DEV_OPS_GDSK path.
     */
    public byte[] buildGdskRequest() {
        int serialNo = serialNoSource.next();
        Request req = new Request(CoAP.Code.POST);
        String uri = CoapUtils.buildFullUri((CoapPath.V4_DEV_OPS_GDSK.getPath()) + "", "", hostId, "", serialNo);
        req.setURI(uri);
        req.setToken(new byte[0]);
        req.setType(CoAP.Type.CON);
        req.setMID(serialNo);
        req.setPayload(new SequencedReqPayload(serialNo).toJson());
        return new Serializer().serialize(req).getBytes();
    }

    /**
     * parse gdsk ble response
     *
     * @param rawDatas rawDatas
     * @return Reply
     */
    public Reply parseBleRandomCipher(byte[] rawDatas) {
        // Accepts only responses: null input, a request or an unparseable response gives null. A
        // response without payload text gives a 200 Reply holding only the MID.
        if (rawDatas == null) {
            return null;
        }
        DataParser parser = new DataParser(rawDatas);
        if (parser.isRequest()) {
            return null;
        } else {
            Response response;
            try {
                response = parser.parseResponse();
            } catch (Exception e) {
                Logs.error(TAG, "parseBleRandomCipher err == "+ Log.getStackTraceString(e));
                return null;
            }
            List<String> uriQuery = response.getOptions().getUriQuery();
            Reply reply = new Reply(200, response.getMID());
            String payload = response.getPayloadString();
            if (payload == null) {
                return reply;
            }
            // The payload is read as DskResPayload; the device id comes from the Uri-Query options
            // and the URI path is kept on the reply.
            reply.payload = new DskResPayload().fromJson(payload);
            reply.id = CoapUtils.parseDeviceId(uriQuery);
            reply.messageId = response.getMID();
            reply.uri = response.getOptions().getUriPathString();
            return reply;
        }

    }


    /**
     * Same layout as buildGdskRequest: one serial number for URI and MID, aimed at V4_NTF_DEV_OTA,
     * with the uv value in the JSON payload.
     */
    public byte[] buildOtaNotification(int uv) {
        int serialNo = serialNoSource.next();
        Request req = new Request(CoAP.Code.POST);
        String uri = CoapUtils.buildFullUri((CoapPath.V4_NTF_DEV_OTA.getPath()), "", hostId, "", serialNo);
        req.setURI(uri);
        req.setToken(new byte[0]);
        req.setType(CoAP.Type.CON);
        req.setMID(serialNo);
        OtaNotificationReqPayload reqPayload = new OtaNotificationReqPayload();
        reqPayload.uv = uv;
        req.setPayload(reqPayload.toJson());
        return new Serializer().serialize(req).getBytes();
    }

    /**
     * Answers a device request: the device's MID from reply is reused, a fresh serial number goes
     * into the URI, and the result is returned as a serialized 2.05 piggybacked response.
     */
    public byte[] encodeRequestPayload(Reply reply, McuFileInfoResPayload response) {
        if (reply == null || response == null) {
            return null;
        }
        Request coapReq = Request.newPost();
        coapReq.setMID(reply.messageId);
        coapReq.setToken(new byte[0]);
        String fullUri = CoapUtils.buildFullUri(reply.uri, "", hostId, "", serialNoSource.next());
        coapReq.setURI(fullUri);
        String payloadForEncrypt = response.toJson();
        coapReq.setPayload(payloadForEncrypt);
        // The POST built above is turned into a piggybacked CONTENT (2.05) response that copies its
        // options and payload.
        return getInstance().serializeResponse(coapReq, ResponseCode.CONTENT);
    }

    /**
     * Same as encodeRequestPayload, but the payload bytes are sent as given instead of JSON text.
     */
    public byte[] encodeRawRequest(Reply reply, byte[] payload) {
        if (reply == null || payload == null) {
            return null;
        }
        Request coapReq = Request.newPost();
        coapReq.setMID(reply.messageId);
        coapReq.setToken(new byte[0]);
        String fullUri = CoapUtils.buildFullUri(reply.uri, "", hostId, "", serialNoSource.next());
        coapReq.setURI(fullUri);
        coapReq.setPayload(payload);
        return getInstance().serializeResponse(coapReq, ResponseCode.CONTENT);
    }


    /**
     * Same pattern as encodeRequestPayload, with a McuFlagResPayload as the JSON body.
     */
    public byte[] encodeFlagRequest(Reply reply, McuFlagResPayload response) {
        if (reply == null || response == null) {
            return null;
        }
        Request coapReq = Request.newPost();
        coapReq.setMID(reply.messageId);
        coapReq.setToken(new byte[0]);
        String fullUri = CoapUtils.buildFullUri(reply.uri, "", hostId, "", serialNoSource.next());
        coapReq.setURI(fullUri);
        String payloadForEncrypt = response.toJson();
        coapReq.setPayload(payloadForEncrypt);
        return getInstance().serializeResponse(coapReq, ResponseCode.CONTENT);
    }


    public void clearSecureKeys() {
        secureKeys.clear();
    }

    /**
     * True only when a key is found through the center device, its status is Valid and it has not
     * expired; a missing key or any other status gives false.
     */
    public boolean hasValidSecureKey(String id) {
        SecureKey key = findKey(id);
        if (key == null) {

            return false;
        }

        Logs.debug(TAG, "has valid secure key#"+id+","+key.peekStatus());

        if (SecureKey.KeyStatus.Valid.equals(key.peekStatus())) {
            if (!key.isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Silent removal under the exact id: no center mapping, no listener call.
     */
    public void removeSecureKey(String id) {
        if (id == null) {
            return;
        }

        if (secureKeys.containsKey(id)) {
            secureKeys.remove(id);
        }
    }

    /**
     * The response copies all options and the payload of the request, so the request's URI path
     * and queries travel back in the response.
     */
    public Response createResponse(Request req, ResponseCode code) {
        if (req == null) {
            return null;
        }
        Response reply = Response.createPiggybackedResponse(req, code);
        reply.setOptions(req.getOptions());
        reply.setPayload(req.getPayload());
        return reply;
    }

    /**
     * Returns null only when req is null; otherwise the serialized bytes of createResponse's
     * result.
     */
    public byte[] serializeResponse(Request req, ResponseCode code) {
        Response reply = createResponse(req, code);
        if (reply == null) {
            return null;
        }
        byte[] bts = new Serializer().serialize(reply).getBytes();
        return bts;
    }

    /**
     * Parses a raw CoAP request or response.
     *
     * @param rawData rawdata to be parsed
     * @return PayloadHolder
     */
    public PayloadHolder parseDeviceMessage(byte[] rawData) {

        // A null input throws NPE; any parse error becomes IllegalFormatException. Requests go
        // through parseRequest; responses go to the version codec with no key and dtls off.
        if (rawData == null) {
            throw new NullPointerException("Null raw data");
        }
        org.eclipse.californium.core.coap.Message coapMessage;
        try {
            DataParser parser = new DataParser(rawData);
            if (parser.isRequest()) {
                coapMessage = parser.parseRequest();
            } else {
                coapMessage = parser.parseResponse();
            }
        } catch (Exception e) {
            throw new IllegalFormatException("parse coap data err " + e);
        }
        int version = resolveVersion(coapMessage);

        if (coapMessage instanceof Request) {
            return parseRequest((Request) coapMessage, false);
        } else {
            return selectHandler(version).parseResponse((Response) coapMessage, false, null);
        }
    }

    /**
     * The first request parsed triggers the one-time onReady calls of ensureListeners before
     * decoding.
     */
    public CoapRequest parseRequest(Request request, boolean dtls) throws InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException {
        ensureListeners();

        int version = resolveVersion(request);
        return selectHandler(version).parseRequest(request, dtls);
    }


    /**
     * Parses a raw command message into a Reply. Paths starting with "v4" take parseV4Response;
     * otherwise the error code comes from the Uri-Query, and any parse failure gives null.
     */
    public Reply parseCmdResponse(byte[] rawData) {

        if (rawData == null) {
            return null;
        }
        org.eclipse.californium.core.coap.Message coapMessage;
        boolean isRequest = true;
        try {
            DataParser parser = new DataParser(rawData);
            isRequest = parser.isRequest();
            if (isRequest) {
                coapMessage = parser.parseRequest();
            } else {
                coapMessage = parser.parseResponse();
            }
        } catch (Exception e) {
            Logs.error("CoapPx", "parseCmdResponse: e=" + e);
            return null;
        }

        String uriPathString = coapMessage.getOptions().getUriPathString();
        if (!StringUtils.isEmpty(uriPathString) && uriPathString.startsWith("v4")) {
            return parseV4Response(coapMessage);
        }

        List<String> uriQuery = coapMessage.getOptions().getUriQuery();
        int errCode = CoapUtils.parseErrorCode(uriQuery);

        Reply reply = new Reply(errCode, coapMessage.getMID());
        reply.isResponse = !isRequest;

        // a failed response carries no payload
        if (reply.isResponse && errCode != 200) {
            return reply;
        }

        // Requests keep their payload whatever errCode says; only failed responses skip it. The
        // payload is kept as raw bytes without JSON decoding.
        JsonResult extractedPayload = new JsonResult();
        extractedPayload.rawData = coapMessage.getPayload();
        reply.payload = extractedPayload;
        reply.uri = coapMessage.getOptions().getUriPathString();
        reply.uq = coapMessage.getOptions().getUriQueryString();
        reply.id = CoapUtils.parseDeviceId(uriQuery);
        return reply;
    }

    /**
     * Requests and successful responses keep 200. A failed response first takes the CoAP numeric
     * code, e.g. 4.04 becomes 132, and then the "ec" value from a JSON error payload replaces it
     * when the payload is present and parses.
     */
    private Reply parseV4Response(org.eclipse.californium.core.coap.Message coapMessage) {
        List<String> uriQuery = coapMessage.getOptions().getUriQuery();

        Reply reply = new Reply(200, coapMessage.getMID());
        JsonResult extractedPayload = new JsonResult();
        extractedPayload.rawData = coapMessage.getPayload();
        reply.payload = extractedPayload;
        reply.uri = coapMessage.getOptions().getUriPathString();
        reply.uq = coapMessage.getOptions().getUriQueryString();
        reply.id = CoapUtils.parseDeviceId(uriQuery);
        if (coapMessage instanceof Response) {
            ResponseCode code = ((Response) coapMessage).getCode();
            reply.errorCode = ResponseCode.isSuccess(code) ? 200 : code.value;
            reply.isResponse = true;
        } else {
            reply.isResponse = false;
        }
        try {
            if (reply.errorCode == 200) {
                return reply;
            }
            String errPayload = coapMessage.getPayloadString();
            if (!TextUtils.isEmpty(errPayload)) {
                ErrCodeInfo info = (ErrCodeInfo) JsonUtils.fromJson(errPayload, ErrCodeInfo.class);
                // Codes from 1000 up to 1199 get 10000 added, so ec 1005 becomes 11005; other
                // codes are used unchanged. A payload that fails to parse leaves the CoAP code and
                // is only logged.
                if (info.ec >= 1000 && info.ec < 1200) {
                    info.ec = 10000 + info.ec;
                }
                reply.errorCode = info.ec;
                Logs.debug("CoapPx", " errPayload = " + errPayload + ", changeCode = " + info.ec);
            }
        } catch (Exception e) {
            Logs.debug("CoapPx", "parseCmdV4Response: e=" + e);
        }
        return reply;
    }


    /**
     * Like parseDeviceMessage for responses, but decrypts with the stored key of the device named
     * in the Uri-Query; requests and parse failures give null.
     */
    public Reply parseBleResponse(byte[] rawData) {
        if (rawData == null) {
            return null;
        }
        org.eclipse.californium.core.coap.Message coapMessage;
        try {
            DataParser parser = new DataParser(rawData);
            if (parser.isRequest()) {
                coapMessage = parser.parseRequest();
            } else {
                coapMessage = parser.parseResponse();
            }
        } catch (Exception e) {
            Logs.error("CoapPx", "parse coap message err" + e);
            return null;
        }

        int version = resolveVersion(coapMessage);

        SecureKey key = findKey(CoapUtils.parseDeviceId(coapMessage.getOptions().getUriQuery()));
        String secureKeyValue = key != null ? key.getKey() : null;
        if (coapMessage instanceof Response) {
            // The dtls flag is true only when a non-empty key string was found, so responses from
            // devices without a key are decoded unencrypted.
            CoapResponse2 response = selectHandler(version).parseResponse((Response) coapMessage, !TextUtils.isEmpty(secureKeyValue), secureKeyValue);
            return CoapUtils.fromResponse(response);
        }
        return null;
    }


    /**
     * Replaces the request's payload with pay decoded from its raw bytes; a request without
     * payload is left unchanged.
     */
    public <T extends JsonPayload> void fillResponsePayload(CoapRequest request, T pay) throws InvalidParamException {
        if (pay == null || request == null) {
            throw new InvalidParamException("req or pay is null!");
        }
        JsonPayload original = request.getPayload();
        if (original != null) {
            request.setPayload((JsonPayload) pay.fromJson(original.rawData));
        }
    }

    /**
     * A missing key throws ExpiredKeyException even when the payload is empty; empty or null
     * payloads then return without change, and others are decrypted with the key and decoded into
     * pay.
     */
    public <T extends JsonPayload> void fillNotifyPayload(CoapRequest request, T pay) {
        if (request == null || pay == null) {
            throw new InvalidParamException("req or pay is null!");
        }
        SecureKey key = findKey(request.getDeviceId());
        if (key == null) {
            // lack key
            throw new ExpiredKeyException(request.getDeviceId(), "cannot find key of notification#" + request.getDeviceId());
        }
        JsonPayload original = request.getPayload();
        if (original == null) {
            return;
        }
        byte[] payload = original.rawData;
        if (payload == null || payload.length <= 0) {
            return;
        }
        byte[] decrypted = CoapCrypto.decryptBytes(payload, key.getKey());
        request.setPayload((JsonPayload) pay.fromJson(decrypted));
    }

    /**
     * The key argument is used as a device id for findKey, not as key material; the stored key of
     * that device decrypts the payload.
     */
    public byte[] decryptNotify(byte[] payload, String key) throws ExpiredKeyException {
        if (key == null || payload == null) {
            return null;
        }
        SecureKey rgst = findKey(key);
        if (rgst == null) {
            // lack key
            throw new ExpiredKeyException(key, "cannot find key of notification#" + key);
        }
        return CoapCrypto.decryptBytes(payload, rgst.getKey());
    }

    /**
     * Hands the message to the codec of its version; an unknown version is only logged by
     * FallbackHandler.
     */
    @Override
    public void onMessage(int version, String uq, String payloadStr, JsonPayload payload) {
        selectHandler(version).onMessage(version, uq, payloadStr, payload);
    }

    /**
     * Double-checked: the fast path reads the volatile flag, and the locked path calls onReady on
     * the core API and then on every DeviceApi component exactly once.
     */
    private void ensureListeners() {
        if (initialized) {
            return;
        }
        synchronized (lock) {
            if (initialized) {
                return;
            }
            ComponentHub.getComponent(DeviceCoreApi.class).onReady();
            List<DeviceApi> deviceApis = ComponentHub.getComponents(DeviceApi.class);
            for (DeviceApi deviceApi : deviceApis) {
                deviceApi.onReady();
            }
            initialized = true;
        }
    }


    /**
     * Starts at retry count 0, which allows up to three resends when the device answers 414; the
     * callback gets the final error code and parsed response.
     */
    public void sendCommandWithCallback(int messageId,
                                        CoapMessage meta, JsonPayload pay,
                                        com.cydalin.common.ResultCallback<CoapResponse2> callback)
            throws InvalidParamException, ExpiredKeyException {

        final CoapRequest request = buildRequest(messageId, meta, pay);
        request.applyAckTimeout();
        sendWithRetry(request, 0, callback);
    }

    /**
     * Fire-and-forget: retry count -1 and no callback, so no CoapCallback is attached and a 414
     * answer is never resent.
     */
    public void sendCommand(int messageId, final CoapMessage meta, JsonPayload pay)
            throws InvalidParamException, ExpiredKeyException {
        final CoapRequest request = buildRequest(messageId, meta, pay);
        sendWithRetry(request, -1, null);
    }

    /**
     * Builds the same request as buildRequest and returns its bytes; a serialization error becomes
     * InvalidParamException naming the device id.
     */
    public byte[] buildRequestBytes(int messageId, final CoapMessage meta, JsonPayload pay)
            throws InvalidParamException, ExpiredKeyException {
        if (messageId < 0) {
            messageId = serialNoSource.next();
        }
        final CoapRequest request = buildRequest(messageId, meta, pay);
        byte[] data;
        try {
            data = request.toBytes();
        } catch (Exception e) {
            throw new InvalidParamException(meta.id+" Serialize request failed ="+e);
        }
        return data;
    }

    /**
     * A negative messageId draws a new one from the sequence source. Each call also generates a
     * new serial number and writes it back into meta.
     */
    public CoapRequest buildRequest(int messageId, CoapMessage meta, JsonPayload pay)
            throws InvalidParamException, ExpiredKeyException {
        if (meta == null) {
            throw new InvalidParamException("CoAP option is NULL");
        }
        if (messageId < 0) {
            messageId = serialNoSource.next();
        }
        final CoapRequest request = new CoapRequest(meta);
        request.setToken(new byte[0]);
        request.setMid(messageId);
        request.generateSerialNumber();
        meta.serialNumber = request.getSerialNumber();


        // The version codec builds the URI; FallbackHandler returns null for unknown versions,
        // which is turned into InvalidParamException below.
        String uri = selectHandler(meta.version).encodeToken(meta, hostId, messageId);
        if (uri == null) {
            throw new InvalidParamException("Null uriQuery is not allowed!");
        }

        Logs.debug(TAG, meta.id+"\u3000coap uri="+uri);
        request.setUri(uri);
        request.setPayload(pay);

        // Secure requests need a stored key for the device's center; the key string is kept as the
        // request tag and later used by handleCtrlResponse to decode the answer.
        if (meta.secure) {
            SecureKey key = findKey(meta.id);
            if (key == null) {

                throw new ExpiredKeyException(meta.id, "" + messageId + ": Expired or none key for " + meta.path);
            }
            request.setTag(key.getKey());
        }

        // Except for version 4, the JSON payload gets the request's serial number added according
        // to meta.path.
        String payload = request.getJson();
        // 设置序号
        payload = meta.version != 4 ? CoapUtils.addSerialNumber(meta.path, payload, request.getSerialNumber()) : payload;
        request.setPayload(payload);
        return request;
    }

    /**
     * Without a callback no CoapCallback is built, so responses and failures of that request are
     * not handled here.
     */
    private void sendWithRetry(final CoapRequest request, final int retryCount, final com.cydalin.common.ResultCallback<CoapResponse2> callback) {
        Logs.debug(TAG, "send-uri-" + request.getUriPath() + "==#" + request.getMid() + "@" + request.getSerialNumber());

        // onLoad hands the response to handleCtrlResponse for a possible 414 retry; onFailure
        // reports the error code with null data.
        CoapCallback coapCallback = callback != null ? new CoapCallback() {
            @Override
            public void onLoad(CoapResponse coapResponse) {
                handleCtrlResponse(coapResponse, request, callback, retryCount);
            }

            @Override
            public void onFailure(int errorCode) {
               Logs.error(TAG, "ctrl failed @" + request.getMid() + "-#" + request.getDeviceId()+"-"+errorCode);
                callback.onResultCallback(errorCode, null);
            }
        } : null;
        coapClient.sendRequest(coapCallback, request);
    }

    private void handleCtrlResponse(CoapResponse coapResponse, final CoapRequest request, final com.cydalin.common.ResultCallback<CoapResponse2> callback, final int retryCount) {
        Logs.debug(TAG, "ctrl resp@" + request.getSerialNumber() + "--" + coapResponse.advanced().getOptions());
        // The response is decoded with the version of the original meta and the key stored as tag,
        // with the dtls flag always on.
        CoapResponse2 response = selectHandler(request.getConnector().version)
                .parseResponse(coapResponse.advanced(), true, request.getTag());
        // 414 is logged as an invalid serial number. Counts 0, 1 and 2 rebuild and resend; at 3,
        // or for a negative count, the 414 response goes straight to the callback.
        if (response.getErrorCode() == 414) {
            Logs.warn("CoapPx", "ctrl resp invalid serialNo===#" + request.getDeviceId()
                    +" @" + request.getSerialNumber()+"["+request.getUriPath()+"#"+request.getMid()+"]"+"===="+retryCount);
            if (retryCount < 0 || retryCount >= 3) {
                callback.onResultCallback(response.getErrorCode(), response);
                return;
            }
            // The rebuilt request keeps the MID, meta and payload but gets a new serial number
            // from buildRequest, and its retry count goes up by one.
            CoapRequest req = buildRequest(request.getMid(), request.getConnector(), request.getPayload());
            req.applyAckTimeout();
            sendWithRetry(req, retryCount + 1, callback);
        } else {
            callback.onResultCallback(response.getErrorCode(), response);
        }
    }

    /**
     * Looks up the current device record; missing or local-forbidden devices are ignored. The old
     * record's firmware version is copied onto the current one, and a key acquire is queued under
     * the center's id, or the original id if no center is found.
     */
    public void onDeviceStateChanged(DeviceBase oldDev) {
        if (oldDev == null) {
            return;
        }

        String origin = oldDev.id;

        DeviceBase device = DeviceCenter.getInstance().getDevice(oldDev.id);
        if (device == null || device.isLocalForbidden()) {
            return;
        }
        device.firmwareVerion = oldDev.firmwareVerion;
        DeviceBase dev = DevicesHelper.getCenterOf(device);
        String devId = dev != null ? dev.id : origin;

        addKeyAcquireTask(devId);

    }

    /**
     * Posts TASK_ADD to the key thread; before start() creates the handler, the message is
     * dropped.
     */
    private void addKeyAcquireTask(String devId) {
        Logs.error(TAG, "addKeyAcquireTaskInternal == " + devId);
        Message m = Message.obtain();
        m.what = TASK_ADD;
        m.obj = devId;
        if (handler != null) {
            handler.sendMessage(m);
        }
    }

    /**
     * remove key
     */
    public void postRemoveKeyTask(String devId) {
        // Posts TASK_DROP; null ids and calls before start() are ignored.
        if (devId == null) {
            return;
        }
        Message m = Message.obtain();
        m.what = TASK_DROP;
        m.obj = devId;
        if (handler != null) {
            handler.sendMessage(m);
        }
    }

    /**
     * Key removal goes through the key thread, so it is ordered after tasks that are already
     * queued.
     */
    @Override
    public void onDeviceRemoved(DeviceBase oldDev) {
        if (oldDev == null) {
            return;
        }
        postRemoveKeyTask(oldDev.id);

    }


    /**
     * Fetches a key only for a running proxy, a known device, an existing entry that is neither
     * Valid nor Acquiring, and a remotely connected device; otherwise it returns without a
     * request.
     */
    private void refreshKey(String deviceId) {
        if (!running) {
            return;
        }
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device == null) {
            Logs.warn("CoapPx", "should have been seen---" + deviceId);
            return;
        }

        SecureKey key = secureKeys.get(deviceId);
        if (key == null) {
            return;
        }

        switch (key.getStatus()) {
            case Valid:
                Logs.debug(TAG, "valid key status="+deviceId);
                return;
            case Acquiring:
                Logs.debug(TAG, "acquiring key status="+deviceId);
                return;
        }
        // 如果设备离线，则等待设备上线在获取

        if (!device.isRemoteConnected()) {
            return;
        }

        final SecureKey finalKey = key;
        // The acquire time read right after startAcquire identifies this attempt; the timeout and
        // the result below act only while the key still reports that time.
        key.startAcquire();
        final long acquireTime = key.getAcquireTime();

        final DeviceBase finalDevice = device;
        // After 10 s without a result, the acquiring mark is cleared if no other attempt has
        // changed the acquire time, so the next sweep can retry.
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                Logs.debug(TAG, "securekey timeout#" + finalDevice.id + "-@" + acquireTime + ":" + finalKey.getAcquireTime());
                if (acquireTime == finalKey.getAcquireTime()) {
                    finalKey.cancelAcquire();
                }
            }
        };

        Logs.debug(TAG, "req key#" + deviceId + "------------" + Thread.currentThread().getName());
        // Requests a key with TTL 7200, and the same TTL is stored on success.
        device.requestSecureKey((short) 7200, new com.cydalin.common.ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String data) {
                handleKeyResult(errorCode, data);
            }

            public void handleKeyResult(int errorCode, String data) {

                Logs.debug(TAG, "securekey#" + finalDevice.id +"="+ errorCode+" @" + acquireTime + ":" + finalKey.getAcquireTime());
                // The result cancels the pending timeout on the key thread's handler.
                handler.removeCallbacks(timeoutTask);

                // A result from an attempt whose acquire time no longer matches is ignored. A
                // matching one ends the acquire, stores and announces the key on 200, and reports
                // the code to listeners in every case.
                if (acquireTime == finalKey.getAcquireTime()) {
                    finalKey.cancelAcquire();
                    if (errorCode == 200) {
                        putSecureKey(finalDevice.id, data, (short) 7200);
                        notifySecureKey(finalDevice, data);
                    }

                    notifyListenersResult(finalDevice, errorCode, data);
                }
            }
        });
        handler.postDelayed(timeoutTask, 10 * 1000);
    }

    /**
     * Keys live under the center device's id, so a child id reaches its center's key. If no device
     * is found, the raw id is looked up directly.
     */
    private SecureKey findKey(String id) {

        DeviceBase center = DevicesHelper.findDeviceOf(id);
        if (center == null) {
            // should not happen
            Logs.warn("CoapPx", "strange dev:" + id);
            return secureKeys.get(id);
        }
        return secureKeys.get(center.id);
    }

    /**
     * Posts TASK_LOCK so that a key is marked Acquiring from outside and refresh sweeps leave it
     * alone until cancelKeyAcquire.
     */
    public void requestKeyAcquire(String devId) {
        if (devId == null) {
            return;
        }
        Message m = Message.obtain();
        m.what = TASK_LOCK;
        m.obj = devId;
        if (handler != null) {
            handler.sendMessage(m);
        }
    }

    /**
     * Posts TASK_UNLOCK to clear the mark set by requestKeyAcquire.
     */
    public void cancelKeyAcquire(String devId) {
        if (devId == null) {
            return;
        }
        Message m = Message.obtain();
        m.what = TASK_UNLOCK;
        m.obj = devId;
        if (handler != null) {
            handler.sendMessage(m);
        }
    }

    /**
     * Null-safe wrapper that looks up through the device's id and center mapping.
     */
    private SecureKey findKeyOf(DeviceBase device) {
        if (device == null) {
            return null;
        }
        return findKey(device.id);
    }

    /**
     * These four setters pass listeners to the server, so they need start() to have created it.
     */
    public void setPacketInListener(PacketInListener listener) {
        this.server.setEventHandler(listener);
    }

    public void setPacketDropListener(PacketDropListener listener) {
        this.server.setOnlineHandler(listener);
    }

    public void setPacketErrorListener(PacketErrorListener listener) {
        this.server.setStateHandler(listener);
    }

    public void setPacketOutListener(PacketOutListener listener) {
        this.server.setMessageHandler(listener);
    }

    /**
     * Skips null and listeners that CollectionUtils.indexOf already finds; needs the list created
     * by setSerialNoSource.
     */
    public synchronized void addListener(CoapCallbacks.ResultCallback listener) {
        if (listener == null) {
            return;
        }
        if (CollectionUtils.indexOf(listeners, listener) < 0) {
            listeners.add(new WeakReference<>(listener));
        }

    }

    /**
     * Removes the entry at the index CollectionUtils.indexOf reports; absent listeners are
     * ignored.
     */
    public synchronized void removeListener(CoapCallbacks.ResultCallback listener) {
        if (listener == null) {
            return;
        }
        int index = CollectionUtils.indexOf(listeners, listener);
        if (index >= 0) {
            listeners.remove(index);
        }
    }


    /**
     * Posted to the main thread; entries whose referent has been collected are skipped. Reports
     * every key result, failures included, with the returned data as reason.
     */
    private void notifyListenersResult(final DeviceBase device, final int errorCode, final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<CoapCallbacks.ResultCallback> it : listeners) {
                    CoapCallbacks.ResultCallback call = it.get();
                    if (call == null) {
                        continue;
                    }
                    call.onResultCode(device, errorCode, reason);
                }
            }
        });
    }

    /**
     * Called only after a 200 key result; each live listener gets onSuccess on the main thread.
     */
    private void notifySecureKey(final DeviceBase device, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<CoapCallbacks.ResultCallback> it : listeners) {
                    CoapCallbacks.ResultCallback call = it.get();
                    if (call == null) {
                        continue;
                    }
                    call.onSuccess(device, data);
                }
            }
        });
    }

    /**
     * Listeners hear of key removal through onFailure with the device id, on the main thread.
     */
    private void notifyKeyRemoved(final String devId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<CoapCallbacks.ResultCallback> it : listeners) {
                    CoapCallbacks.ResultCallback call = it.get();
                    if (call == null) {
                        continue;
                    }
                    call.onFailure(devId);
                }
            }
        });
    }

    /**
     * A URI path starting with "v4" means 4; otherwise a query containing "ver=3.0" means 3;
     * anything else means 1. For example, path "v4/dev" gives 4 whatever the query is.
     */
    private int resolveVersion(org.eclipse.californium.core.coap.Message message) {
        String uriPathString = message.getOptions().getUriPathString();
        if (uriPathString != null && uriPathString.startsWith("v4")) {
            return 4;
        } else if (message.getOptions().getUriQueryString().contains("ver=3.0")) {
            return 3;
        }
        return 1;
    }

    /**
     * Maps 1, 3 and 4 to their codecs; any other value gets FallbackHandler.
     */
    CoapCodec selectHandler(int version) {
        switch (version) {
            case 1:
                return parserRegistry;
            case 3:
                return v3Handler;
            case 4:
                return v4Handler;
        }
        return fallbackHandler;
    }

    /**
     * On the command helper's completion every center device is treated as disconnected, which
     * clears its key value and queues a new acquire, and then the helper is reset.
     */
    @Override
    public void onComplete() {
        Map<DeviceBase, List<DeviceBase>> group = DevicesHelper.groupByCenterDevice(DeviceCenter.getInstance().getDevices());
        Logs.debug("CoapPx", "serial no wil reset, req k=="+group.keySet());
        for (DeviceBase center : group.keySet()) {
            onDeviceDisconnected(center);
        }
        CoapRequest.commandHelper.reset();
    }

    /**
     * Used for unknown versions: every method logs, and the encoding and parsing methods return
     * null.
     */
    private static class FallbackHandler implements CoapCodec {
        @Override
        public void onMessage(int messageId, String uq, String payloadStr, JsonPayload payload) {
            Logs.error("CoapPx", "error version when bind=" + uq + ", evt:" + payloadStr);
        }

        @Override
        public String encodeToken(CoapMessage meta, String hostId, int messageId) throws InvalidParamException {
            Logs.error("CoapPx", "error version when url for option=" + meta);
            return null;
        }

        @Override
        public CoapRequest parseRequest(Request request, boolean dtls) throws InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException {
            Logs.error("CoapPx", "error version when parse coap req=" + request.getOptions());
            return null;
        }

        @Override
        public CoapResponse2 parseResponse(Response coapMessage, boolean dtls, String secureKey) throws ExpiredKeyException, NumberFormatException {
            Logs.error("CoapPx", "error version when parse coap version");
            return null;
        }
    }


}
