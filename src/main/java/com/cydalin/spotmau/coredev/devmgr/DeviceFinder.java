/*
 * Runs a timed LAN discovery of devices over UDP using CoAP messages: one thread repeatedly
 * broadcasts find requests while another reads replies on the same socket. Each reply is parsed
 * into a find payload and filtered by product ID and validity. It is then matched with product
 * info, fetched on demand when missing, and turned into a device that is reported to the callback
 * unless an equal one is already in foundDevices. The isFinding flag, the socket and foundDevices
 * are shared by the caller and both threads. stopFind clears the flag, delivers the collected
 * list, closes the socket and drops the threads, and a timer calls it after findTimeout ms.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.api.DeviceFoundException;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.message.FindDeviceReqPayload;
import com.cydalin.spotmau.coredev.coap.message.FindDeviceResPayload;
import com.cydalin.spotmau.coredev.coap.message.FindNewDeviceResPayload;
import com.cydalin.spotmau.coredev.coap.message.FindNewReqPayload;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.coredev.product.manager.ProductManager.DeviceFactory;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.main.AppContext;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Message;
import org.eclipse.californium.core.network.serialization.DataParser;

public class DeviceFinder implements IDeviceFind {
    private static final String TAG = "DeviceFind";
    /**
     * Chooses where callbacks run; registerCallback keeps this true, and only
     * registerCallbackSticky can turn it off.
     */
    private boolean callbackOnMain = true;
    /**
     * Product ID put into both request kinds; set per search from the string given to
     * findByProductId, with negatives clamped to 0.
     */
    private int pid;
    private String pidFilter;
    /**
     * Static, so every finder shares it: the constructor resolves it to broadcastInet, and the
     * request builders copy it into the CoAP message host.
     */
    private static String broadcastAddress = "255.255.255.255";
    private static int port = 8090;
    private final int defaultInterval = 2000;
    /**
     * Milliseconds before the timer calls stopFind; setFindTimeout only accepts positive values.
     */
    private long findTimeout = 40000;
    /**
     * Pause after each round of sends, and the base for the back-off after a send error.
     */
    private long sendInterval = 2000;
    private InetAddress broadcastInet;
    /**
     * Written by the caller's thread in start and stop and read by both workers, which return when
     * they see it null or closed.
     */
    private volatile DatagramSocket socket;
    private SendThread sender;
    private ReceiveThread receiver;
    private FindCallback listener;
    /**
     * A copy-on-write set, because the receiver thread adds to it while stopFind snapshots it from
     * another thread; duplicates are judged by the devices' equals.
     */
    private Set<DeviceBase> foundDevices = new CopyOnWriteArraySet<>();
    private Timer timer;
    /**
     * Loop condition for both worker threads and a guard in the receiver's callbacks: clearing it
     * is how a search ends.
     */
    private AtomicBoolean isFinding = new AtomicBoolean(false);
    private FindType findType = FindType.All;
    private Handler mainHandler = new Handler(Looper.getMainLooper());//主线程handler

    /**
     * The socket and both threads are created here but not started. If address lookup or socket
     * creation throws, the error is only logged and the remaining fields stay null. Later calls
     * check for null, and a search creates a missing socket and threads again.
     */
    public DeviceFinder() {
        try {
            broadcastInet = InetAddress.getByName(broadcastAddress);
            socket = new DatagramSocket();
            receiver = new ReceiveThread();
            sender = new SendThread();
        } catch (Exception e) {
            Logs.debug(TAG, "Init Error");
        }
    }

    /**
     * Where discovery requests go: the LAN broadcast unless a setting points them at one host
     * (e.g. a device on this machine). Takes effect for finders made afterwards.
     */
    public static void setDiscoveryTarget(String host, int targetPort) {
        // The port, and the host placed inside the CoAP message, are read whenever a search builds
        // its packets. The resolved broadcastInet the packets are sent to is fixed in each
        // finder's constructor.
        broadcastAddress = host;
        port = targetPort;
    }

    // 这些产品ID不作为发现结果上报
    private static boolean isPdtAllowed(int pdtID) {
        // Called by the receiver after parsing: a reply whose pdt_id is in this list is skipped
        // before any product lookup.
        switch (pdtID) {
            case 1000:
            case 2000:
            case 2001:
            case 2300:
            case 2301:
            case 2302:
            case 2303:
            case 2400:
            case 2401:
            case 2500:
            case 2501:
            case 2600:
                return false;

            default:
                break;
        }
        return true;
    }

    @Override
    public void setFindType(FindType type) {
        // This only records the type. SendThread reads it once, when it starts, so it must be set
        // before the search begins. stopFind resets it to All.
        findType = type;
    }

    @Override
    public void setFindTimeout(long timeout) {
        // Zero or negative keeps the previous timeout, 40000 ms unless changed.
        if (timeout <= 0)
            return;
        findTimeout = timeout;
    }

    @Override
    public void findByProductId(String productId) {
        // The string is parsed as the product ID to broadcast. No filter is passed, so
        // pidFilter becomes "".
        startFindWithFilter(productId, null);
    }

    @Override
    public boolean isFinding() {
        return isFinding.get();
    }

    private void startFindWithFilter(String sn, String filter) {
        // A non-numeric string makes Integer.valueOf throw NumberFormatException before any state
        // changes. A value such as "-5" becomes 0, and with 0 the V4 request leaves its pid unset.
        int productID = Integer.valueOf(sn);
        if (productID < 0) productID = 0;
        pid = productID;
        if (filter == null) {
            pidFilter = "";
        }

        // Results are cleared and the flag is set before the threads start, because both thread
        // loops exit at once while isFinding is false.
        foundDevices.clear();
        isFinding.set(true);
        // stopFind nulls the socket and both threads, so a later search rebuilds them here; a
        // Thread object can only be started once.
        if (socket == null) {
            try {
                socket = new DatagramSocket();
                receiver = new ReceiveThread();
                sender = new SendThread();
            } catch (Exception e) {
                Logs.debug(TAG, "Init Error");
            }
        }
        // A thread is started only when it is not alive; one still running from before keeps
        // serving this search.
        if (sender != null && !sender.isAlive()) {
            sender.start();
        }
        if (receiver != null && !receiver.isAlive()) {
            receiver.start();
        }
        // After findTimeout ms the timer calls stopFind, which ends the search and delivers the
        // collected list in one call.
        if (timer != null) {
            // Cancelling the previous timer means only the newest search's timeout can stop the
            // search.
            timer.cancel();
        }
        timer = new Timer("DeviceFind" + System.currentTimeMillis());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "stop zigbee find");
                stopFind();
            }

        }, findTimeout);
        Logs.debug(TAG, "start finding about " + findTimeout + " ms");
    }

    @Override
    public void stopFind() {
        Logs.debug(TAG, "stopFind...");
        // The order matters. The flag is cleared first so both loops end. The list is then
        // delivered through the receiver while it is still non-null. Closing the socket afterwards
        // unblocks the receiver's pending receive. A second stopFind finds receiver null and
        // delivers nothing.
        findType = FindType.All;
        isFinding.set(false);
        if (receiver != null) {
            receiver.notifyFoundDevices();
        }
        if (sender != null) {
            sender.stopSending();
        }
        if (socket != null) {
            socket.close();
        }
        receiver = null;
        sender = null;
        socket = null;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void registerCallback(FindCallback listener) {
        registerCallbackSticky(listener, true);
    }

    @Override
    public void registerCallbackSticky(FindCallback listener, boolean isOnMain) {
        // Replaces any earlier listener. Passing null stops further callbacks, including ones
        // already posted, because each runnable checks the listener again when it runs.
        this.listener = listener;
        callbackOnMain = isOnMain;
    }

    /**
     * Returns at once when no listener is set. Otherwise delivery is posted to the main looper if
     * callbackOnMain is set, or else runs on the calling thread: the timer thread, or whoever
     * called stopFind.
     */
    private void notifyDevicesFound(final List<DeviceBase> devices) {
        if (listener == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onDevicesFound(devices);
            }
        };
        if (callbackOnMain) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Follows the same delivery rule as notifyDevicesFound and is used by the receiver for any
     * exception caught while a search is running.
     */
    private void notifyFindError(final DeviceFoundException error) {
        if (listener == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onFindError(error);
            }
        };
        if (callbackOnMain) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }

    }

    private void notifyDeviceFound(final DeviceBase device) {
        if (listener == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onDeviceFound(device);
            }
        };
        if (callbackOnMain) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }

    }

    /**
     * Builds the V1 find request as a non-confirmable CoAP message on the finding path; the only
     * payload field set is the product ID.
     */
    public byte[] buildFindRequest(int pid, String sn) {
        CoapMessage msg = new CoapMessage();
        msg.path = CoapPath.REQ_FINDING.getPath();
        msg.type = CoAP.Type.NON;
        msg.id = "1";
        msg.host = broadcastAddress;
        msg.port = port;
        msg.confirmable = false;
        msg.secure = false; // discovery is plain text: no device key exists yet
        FindDeviceReqPayload payload = new FindDeviceReqPayload();
        payload.pdt_id = pid;
        byte[] data = CoapProxy.getInstance().buildRequestBytes(-1, msg, payload);
        return data;
    }

    /**
     * Builds the V4 discovery request on its own path with version 4. A pid of 0 or less is sent
     * as null, so the payload carries no pid.
     */
    public byte[] buildDevInfoRequest(int pid) {
        CoapMessage msg = new CoapMessage();
        msg.path = CoapPath.V4_DEV_OPS_DIS.getPath();
        msg.type = CoAP.Type.NON;
        msg.id = "1";
        msg.host = broadcastAddress;
        msg.port = port;
        msg.version = 4;
        msg.confirmable = false;
        msg.secure = false; // discovery is plain text: no device key exists yet
        FindNewReqPayload payload = new FindNewReqPayload();
        payload.pid = pid > 0 ? Integer.valueOf(pid) : null;
        byte[] data = CoapProxy.getInstance().buildRequestBytes(-1, msg, payload);
        return data;
    }

    /**
     * Returns null for null input or for data that does not parse as a CoAP request. Otherwise it
     * returns a Reply with code 200 and the message ID, with a FindDeviceResPayload attached when
     * there is a payload.
     */
    public Reply parseFindResponse(byte[] data) {
        if (data == null) {
            return null;
        }
        DataParser parser = new DataParser(data);
        Message coapMessage = null;
        if (parser.isRequest()) {
            coapMessage = parser.parseRequest();
        }
        if (coapMessage == null) {
            return null;
        }
        List<String> uriQueryList = coapMessage.getOptions().getUriQuery();
        Reply respObj = new Reply(200, coapMessage.getMID());
        String payload = coapMessage.getPayloadString();
        if (payload == null) {
            return respObj;
        }
        Logs.debug(TAG, "find res:" + payload);
        FindDeviceResPayload resPayload = null;
        String uriPath = coapMessage.getOptions().getUriPathString();
        // V4 notifications use different field names, so they are copied into a
        // FindDeviceResPayload to give the receiver one shape. Other paths are read directly, and
        // their device ID comes from the URI query.
        if (uriPath.equals(CoapPath.V4_DEV_OPS_NTF.getPath())) {
            FindNewDeviceResPayload payloadReq = (FindNewDeviceResPayload) new FindNewDeviceResPayload().fromJson(payload);
            if (payloadReq != null) {
                resPayload = new FindDeviceResPayload();
                resPayload.dev_id = payloadReq.did;
                resPayload.pdt_id = payloadReq.pid;
                resPayload.dev_mac = payloadReq.mac;
                resPayload.dev_ver = payloadReq.ver;
                resPayload.dev_fid = payloadReq.fid;
            }
        } else {
            resPayload = (FindDeviceResPayload) new FindDeviceResPayload().fromJson(payload);
            respObj.id = CoapUtils.parseDeviceId(uriQueryList);
            resPayload.dev_id = respObj.id;
        }
        respObj.payload = resPayload;
        respObj.messageId = coapMessage.getMID();
        respObj.uri = coapMessage.getOptions().getUriPathString();
        return respObj;
    }

    /**
     * Broadcasts find requests until isFinding is cleared. Each round sends V1, waits 100 ms,
     * sends V2 and then sleeps sendInterval, so with type All and the defaults a pair goes out
     * about every 2100 ms.
     */
    class SendThread extends Thread {

        @Override
        public void run() {
            byte[] sendV1Data = buildFindRequest(pid, pidFilter);
            byte[] sendV2Data = buildDevInfoRequest(pid);
            DatagramPacket findPkgV1 = null;
            DatagramPacket findPkgV2 = null;
            switch (findType) {
                case All:
                    findPkgV1 = new DatagramPacket(sendV1Data, sendV1Data.length, broadcastInet, port);
                    findPkgV2 = new DatagramPacket(sendV2Data, sendV2Data.length, broadcastInet, port);
                    break;
                case V4:
                    findPkgV2 = new DatagramPacket(sendV2Data, sendV2Data.length, broadcastInet, port);
                    break;
                case V1:
                    findPkgV1 = new DatagramPacket(sendV1Data, sendV1Data.length, broadcastInet, port);
                    break;
            }
            Logs.debug(TAG, "find type = " + findType + ", pid = " + pid);

            try {
                // The receiver is started after this thread, so this pause lets it reach receive
                // before the first broadcast goes out.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logs.error(e.getMessage());
            }
            long tick = 0;
            tick = SystemClock.elapsedRealtime();
            while (isFinding.get()) {
                try {
                    tick = SystemClock.elapsedRealtime();
                    if (findPkgV1 != null) {
                        if (socket == null || socket.isClosed()) {  //防止异常情况下，socket已经被destory的情况
                            return;
                        }
                        socket.send(findPkgV1);
                        Thread.sleep(100);
                    }
                    if (findPkgV2 != null) {
                        if (socket == null || socket.isClosed()) {  //防止异常情况下，socket已经被destory的情况
                            return;
                        }
                        socket.send(findPkgV2);
                    }
                    Thread.sleep(sendInterval);
                } catch (InterruptedException ie) {
                    Logs.debug(TAG, "interrupeted ");
                } catch (Exception e) {
                    Logs.error(TAG, "Send Packet Error " + Log.getStackTraceString(e));

                    // After a send error, the rest of the round is slept only when more than 800
                    // ms remain. An error 500 ms into a 2000 ms round sleeps 1500 ms, while one
                    // 1300 ms in leaves 700 ms and retries at once.
                    if (isFinding.get()) {
                        try {
                            long sleepTime = sendInterval - SystemClock.elapsedRealtime() + tick;
                            if (sleepTime > 800) {
                                sleep(sleepTime);
                            }
                        } catch (InterruptedException ie) {
                            Logs.debug(TAG, "Send Packet Error2 ");
                        }
                    }
                }
            }
        }

        public void stopSending() {
        }
    }

    /**
     * Reads replies from the shared socket, turns valid ones into devices and owns the final list
     * delivery made by stopFind.
     */
    class ReceiveThread extends Thread {

        /**
         * Snapshots the set at the moment of the call into a fixed-size list. UnknownDevice
         * placeholders still waiting for product info are included.
         */
        public void notifyFoundDevices() {
            DeviceBase[] devices = new DeviceBase[foundDevices.size()];
            List<DeviceBase> devicesList = Arrays.asList(foundDevices.toArray(devices));
            notifyDevicesFound(devicesList);
        }

        @Override
        public void run() {
            Logs.debug(TAG, "run:" + "1.mIsFinding.get()=" + isFinding.get());
            while (isFinding.get()) {
                try {
                    // A fresh 1024-byte buffer is used for each receive; DatagramSocket drops the
                    // bytes of any longer datagram beyond that.
                    DatagramPacket pkg = new DatagramPacket(new byte[1024], 1024);
                    if (socket == null || socket.isClosed()) {
                        return;
                    }
                    // There is no timeout, so this blocks until a datagram arrives or stopFind
                    // closes the socket.
                    socket.receive(pkg);
                    // A datagram that arrives after stopFind is dropped without parsing.
                    if (!isFinding.get()) {
                        return;
                    }
                    int leng = pkg.getLength();
                    // An out-of-range length is raised as an exception so the catch below reports
                    // it through onFindError while the search is running.
                    if (leng < 13 || leng > 0xfffe) {
                        throw new Exception("Socket data len exception: len=" + leng);
                    }
                    byte[] data = new byte[pkg.getLength()];
                    System.arraycopy(pkg.getData(), 0, data, 0, leng);
                    Reply respInfo = parseFindResponse(data);
                    if (respInfo != null && respInfo.isSuccess()) {
                        final FindDeviceResPayload resPayload = (FindDeviceResPayload) respInfo.payload;
                        if (resPayload != null) {
                            // 如果没有下发ip，将UDP地址当作ip
                            if (TextUtils.isEmpty(resPayload.dev_ip)) {
                                resPayload.dev_ip = pkg.getAddress().getHostAddress();
                                // The port is set to the discovery port, not the datagram's
                                // source port.
                                resPayload.dev_port = (short) port;
                            }
                        }
                        // Replies with no payload, a blocked product ID or a payload failing
                        // isValid are skipped silently, with no error callback.
                        if (resPayload == null || !isPdtAllowed(resPayload.pdt_id) || !resPayload.isValid()) {
                            continue;
                        }
                        final ProductInfo productInfo = DeviceFactory.getInstance()
                                .getProductInfo(resPayload.pdt_id);

                        if (productInfo == null) {
                            Logs.debug(TAG, "ProductInfo is null request from Cloud productId="
                                    + resPayload.pdt_id);
                            // The placeholder in the set marks a lookup in flight. A later reply
                            // that yields an equal placeholder finds it with contains and does not
                            // start a second request.
                            final UnknownDevice unknownDevice = new UnknownDevice(resPayload.dev_id, resPayload.pdt_id);
                            if (!foundDevices.contains(unknownDevice)) {
                                foundDevices.add(unknownDevice);
                                // 如果产品信息库没有，向云端发起查询
                                DeviceFactory.getInstance().requestProductInfo(Arrays.asList(resPayload.pdt_id), new ResultCallback() {
                                    @Override
                                    public void onResultCallback(int errorCode, Object result) {
                                        onProductInfoLoaded(errorCode, (List) result);
                                    }

                                    public void onProductInfoLoaded(int errorCode, List<ProductInfo> res) {
                                        Logs.debug(TAG, "request ProductInfo Success :" + res);
                                        // The placeholder is removed whatever errorCode is. The
                                        // device is handled only if product info is now available,
                                        // and handleFoundDevice ignores it if the search has
                                        // already ended.
                                        foundDevices.remove(unknownDevice);
                                        final ProductInfo newInfo = DeviceFactory.getInstance()
                                                .getProductInfo(resPayload.pdt_id);
                                        if (newInfo != null) {
                                            handleFoundDevice(resPayload, newInfo);
                                        }
                                    }
                                });
                            }

                            continue;
                        }

                        // 如果产品信息库有数据，处理这条消息
                        resPayload.cate_id = productInfo.getCategory_id();
                        handleFoundDevice(resPayload, productInfo);
                    }
                } catch (Exception e) {
                    Logs.warn(TAG, "find err:" + Log.getStackTraceString(e));
                    // A socket closed by stopFind also lands here, but with isFinding false no
                    // error is reported and the loop then ends.
                    if (isFinding.get())
                        notifyFindError(new DeviceFoundException(-1, "exception "));
                }// catch
            }
        }

        /**
         * Builds the device from the payload and sets its local channel's gateway to the current
         * one. The device is added, configured and reported only when a listener is set and no
         * equal device is in the set. Without a listener nothing is kept, so the final list misses
         * devices found before registration.
         */
        private void handleFoundDevice(FindDeviceResPayload resPayload, final ProductInfo productInfo) {
            if (!isFinding.get()) {
                return;
            }
            resPayload.cate_id = productInfo.getCategory_id();
            final DeviceBase device = resPayload.toDevice();
            if (device == null) {
                return;
            }
            device.getLocalChannel().gateway = NetworkUtil.getGateway(AppContext.getInstance().getApplication());
            if (listener != null && !foundDevices.contains(device)) {
                device.config();

                // 添加
                foundDevices.add(device);
                notifyDeviceFound(device);
            } else {
                Logs.debug(TAG, "mFindListener null or mFoundDevices has this");
            }
        }
    }


}
