/*
 * Hands Wi-Fi credentials to a device over UDP as a CoAP message and waits for the device to
 * acknowledge them. connect stores the SSID and password and opens one socket. It then starts a
 * sender thread that resends the packet about every two seconds and a receiver thread that parses
 * replies on the same socket. A timer ends the attempt after timeoutMs and reports onComplete; a
 * matching reply instead reports onResult with the device's pid and fid. Both outcomes go through
 * stop(), which clears finding, interrupts the threads, closes the socket and cancels the timer,
 * and both callbacks are posted to the main looper.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.api.DeviceConnector;
import com.cydalin.spotmau.coredev.api.DeviceConnector.ConnectCallback;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.FindNewDeviceResPayload;
import com.cydalin.spotmau.coredev.coap.message.WifiConfigReqPayload;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Message;
import org.eclipse.californium.core.network.serialization.DataParser;

public class DeviceApHelper implements DeviceConnector {
    private final String tag = "DeviceAPHelper";
    /**
     * These are static, so setDeviceTarget changes them for all instances; hostIp is resolved into
     * address only while address is still null.
     */
    private static String hostIp = "192.168.10.99";
    private static int port = 9999;
    private ConnectCallback listener;
    private String ssid;
    private String password;
    /**
     * If no matching reply arrives within this many milliseconds, the attempt ends with the
     * timeout callback.
     */
    private long timeoutMs = 40000;
    /**
     * Target spacing used by SendThread when it waits after a failed send.
     */
    private long retryIntervalMs = 2000;
    private InetAddress address;
    /**
     * volatile because stop() closes and nulls it from the caller or timer thread while the worker
     * threads are reading it.
     */
    private volatile DatagramSocket socket;
    /**
     * Run flag that both worker loops poll; connect sets it before starting the threads, and stop
     * or an interrupt clears it.
     */
    private AtomicBoolean finding = new AtomicBoolean(false);
    private SendThread sendThread;
    private ReceiveThread receiveThread;
    private Timer timer;

    /**
     * Both notify methods post through this handler, so listener callbacks run on the main thread
     * rather than on worker or timer threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Where the Wi-Fi settings go: the device on its own AP unless a setting points them at
     * another host (e.g. a device on this machine). Takes effect for helpers made afterwards.
     */
    public static void setDeviceTarget(String host, int targetPort) {
        hostIp = host;
        port = targetPort;
    }

    /**
     * Creates only what is missing, so a repeated connect reuses the socket and threads until
     * stop() nulls them. A failure, such as a host lookup or socket error, is printed, skips the
     * remaining creations and leaves those fields null; connect then does not start a null thread.
     */
    private void initResources() {
        try {
            if (address == null) {
                address = InetAddress.getByName(hostIp);
            }
            if (socket == null) {
                socket = new DatagramSocket();
            }
            if (receiveThread == null) {
                receiveThread = new ReceiveThread();
            }
            if (sendThread == null) {
                sendThread = new SendThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connect(String ssid, String pwd) {
        this.ssid = ssid;
        this.password = pwd;
        // Must be set before the threads start, because their loops exit at once while finding is
        // false.
        finding.set(true);
        initResources();
        // A Thread can be started only once, so a live thread is left running; after stop() the
        // fields are null and initResources builds new threads.
        if (sendThread != null && !sendThread.isAlive()) {
            sendThread.start();
        }
        if (receiveThread != null && !receiveThread.isAlive()) {
            receiveThread.start();
        }
        // Replaces any earlier timeout, so a repeated connect restarts the countdown from now.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(tag + System.currentTimeMillis());
        // Timeout path on the timer thread: stop() tears everything down and also cancels this
        // timer, then onComplete is reported.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(tag, "stop send WIFI");
                stop();
                notifyTimeout();
            }
        }, timeoutMs);
        Logs.debug(tag, "start send WIFI about timeout " + timeoutMs + " ms");
    }

    @Override
    public void stop() {
        Logs.debug(tag, "stopSendWIFI...");
        // Cleared first so that both loops see it when they are interrupted, or when the closed
        // socket makes receive throw.
        finding.set(false);
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        if (sendThread != null) {
            sendThread.interrupt();
        }
        if (socket != null) {
            // Closing the socket unblocks a receiver waiting in socket.receive; the resulting
            // exception is caught and the loop then exits because finding is false.
            socket.close();
        }
        // Nulling these references lets the next connect create a new socket and new threads.
        receiveThread = null;
        sendThread = null;
        socket = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void setCallback(ConnectCallback callback) {
        listener = callback;
    }

    /**
     * 打包发送给设备的Ssid密码
     *
     * @return 返回打包的数据，一个完整的CoapMessage
     */
    public byte[] buildWifiPacket(String ssid, String pwd) {
        CoapMessage request = new CoapMessage();
        request.path = CoapPath.V4_DEV_OPS_WFC.getPath();
        // Sent as a non-confirmable message; the sender thread's periodic resend is the only
        // repetition.
        request.type = CoAP.Type.NON;
        request.id = "1";
        request.host = hostIp;
        request.port = port;
        request.confirmable = false;
        request.secure = false; // the device on its own AP has no key yet; it answers in plain text
        request.version = 4;
        WifiConfigReqPayload payload = new WifiConfigReqPayload();
        payload.ssid = ssid;
        payload.pwd = pwd;
        return CoapProxy.getInstance().buildRequestBytes(-1, request, payload);
    }

    /**
     * 解析设备返回的UDP包
     *
     * @return 返回一个解析的FindNewDeviceResPayload对象，一个完整的Payload
     */
    public FindNewDeviceResPayload parseResponse(byte[] data) {
        if (data == null) {
            return null;
        }
        DataParser parser = new DataParser(data);
        Message msg = null;
        // Only datagrams that parse as a CoAP request are examined; anything else yields null and
        // the receiver keeps listening.
        if (parser.isRequest()) {
            msg = parser.parseRequest();
        }
        if (msg == null) {
            return null;
        }
        String payloadStr = msg.getPayloadString();
        if (payloadStr == null) {
            return null;
        }
        Logs.debug(tag, "find res:" + payloadStr + ", url == " + msg.getOptions().getUriPathString());
        // A reply counts only when its URI path equals the Wi-Fi-config path used by
        // buildWifiPacket; its JSON payload then becomes the result.
        if (msg.getOptions().getUriPathString().equals(CoapPath.V4_DEV_OPS_WFC.getPath())) {
            FindNewDeviceResPayload response = new FindNewDeviceResPayload();
            FindNewDeviceResPayload res = (FindNewDeviceResPayload) response.fromJson(payloadStr);
            return res;
        }
        return null;
    }

    /**
     * 通知外部添加结果
     *
     * @param code
     * @param fid  设备id:Fid
     */
    private void notifySuccess(final int code, final String fid) {
        if (listener != null) {
            // ReceiveThread passes the reply's pid as code, so onResult gets true, pid and fid.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(true, code, fid);
                }
            });
        }
    }

    /**
     * 通知操作超时
     */
    private void notifyTimeout() {
        if (listener != null) {
            // A timeout is reported through onComplete, not onResult, so no result code is
            // delivered.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            });
        }
    }

    class SendThread extends Thread {

        @Override
        public void run() {
            // The packet is built once per thread run, so the credentials and target stay fixed
            // for this attempt.
            byte[] wifiPacket = buildWifiPacket(ssid, password);
            DatagramPacket packet = new DatagramPacket(wifiPacket, wifiPacket.length, address, port);
            try {
                // Short pause before the first send; an interrupt here is only logged, and the
                // loop still checks finding.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Logs.error(e.getMessage());
            }
            long lastSuccessfulSend = SystemClock.elapsedRealtime();
            // Each pass waits two seconds and then sends, so the device gets the packet about
            // every two seconds until finding is cleared; a null or closed socket ends the loop.
            while (finding.get()) {
                try {
                    lastSuccessfulSend = SystemClock.elapsedRealtime();
                    if (socket != null && !socket.isClosed()) {
                        Thread.sleep(2000);
                        socket.send(packet);
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    Logs.debug(tag, "interrupeted ");
                    finding.set(false);
                    break;
                } catch (Exception e) {
                    //ignore SocketClose Error
                    Logs.error(tag, "Send Packet Error " + Log.getStackTraceString(e));
                    if (!finding.get()) {
                        break;
                    }
                    // After a send error, it waits out the rest of retryIntervalMs counted from
                    // the start of this pass, but only when more than 800 ms remain.
                    try {
                        long elapsed = SystemClock.elapsedRealtime() - lastSuccessfulSend;
                        long sleep = retryIntervalMs - elapsed;
                        if (sleep > 800) {
                            Thread.sleep(sleep);
                        }
                    } catch (InterruptedException e1) {
                        Logs.debug(tag, "Send Packet Error2 ");
                    }
                }
            }
            Logs.debug(tag, "PacketSendThread RUNNING OVER");
        }

    }

    class ReceiveThread extends Thread {

        @Override
        public void run() {
            Logs.debug(tag, "run:" + "1.mIsFinding.get()=" + finding.get());
            while (finding.get()) {
                try {
                    // A fresh 1024-byte buffer is used on each pass; DatagramSocket.receive
                    // truncates any longer datagram to fit it.
                    DatagramPacket receivedPacket = new DatagramPacket(new byte[1024], 1024);
                    if (socket != null && !socket.isClosed()) {
                        socket.receive(receivedPacket);
                    } else break;

                    // finding is checked again because stop() may have run while the thread was
                    // blocked in receive.
                    if (!finding.get()) {
                        break;
                    }

                    int respLen = receivedPacket.getLength();
                    // A length outside this range is thrown as an exception that the generic catch
                    // logs, so the datagram is dropped and listening continues.
                    if (respLen < 13
                            || respLen > 65534) {
                        throw new Exception("Socket data len exception: len=" + respLen);
                    }
                    byte[] receivedPacketStr = new byte[receivedPacket.getLength()];
                    System.arraycopy(receivedPacket.getData(), 0, receivedPacketStr, 0, respLen);
                    FindNewDeviceResPayload response = parseResponse(receivedPacketStr);
                    // Datagrams that are unrelated or cannot be parsed are skipped without ending
                    // the attempt.
                    if (response == null) {
                        continue;
                    }
                    // stop() runs before the success callback, which cancels the timer so that no
                    // timeout follows the success.
                    DeviceApHelper.this.stop();
                    notifySuccess(response.pid, response.fid);
                    break;
                } catch (InterruptedException e) {
                    Logs.debug(tag, "interrupeted ");
                    finding.set(false);
                    break;
                } catch (Exception e) {
                    Logs.warn(tag, "find err:" + Log.getStackTraceString(e));
                }
            }

            Logs.debug(tag, "PacketReceiveThread RUNNING OVER");
        }
    }

}
