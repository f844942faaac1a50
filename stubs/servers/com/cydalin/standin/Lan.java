package com.cydalin.standin;

import com.cydalin.spotmau.coredev.devmgr.DeviceApHelper;
import com.cydalin.spotmau.coredev.devmgr.DeviceFinder;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home's LAN (a plain stand-in): the broadcast address the app's discovery goes to
 * (DeviceFinder.setDiscoveryTarget) and the access point of a device being set up (DeviceApHelper.setDeviceTarget),
 * one UDP socket on loopback (an ephemeral port). Each {@link Device} on it answers discovery from its own socket;
 * {@link #onAp} makes a device's access point answer the Wi-Fi settings.
 */
public class Lan extends Thread {
    private final DatagramSocket socket;
    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private volatile String apAnswer;
    /** The Wi-Fi settings the device got on its access point, as sent. */
    public volatile String wifiReceived;

    public Lan() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        DeviceFinder.setDiscoveryTarget("127.0.0.1", socket.getLocalPort());
        DeviceApHelper.setDeviceTarget("127.0.0.1", socket.getLocalPort());
        setDaemon(true);
        start();
    }

    /** A device joins the LAN. */
    public Device add(Device device) {
        devices.add(device);
        return device;
    }

    /** A device leaves the LAN (still reachable through the cloud while online there). */
    public void remove(Device device) {
        devices.remove(device);
    }

    /** A device in access-point mode, answering the Wi-Fi settings with its product id and serial. */
    public void onAp(int productId, String fid) {
        apAnswer = "{\"pid\":" + productId + ",\"fid\":\"" + fid + "\"}";
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                DataParser parser = new DataParser(Arrays.copyOf(in.getData(), in.getLength()));
                if (!parser.isRequest()) continue;
                Request request = parser.parseRequest();
                String path = request.getOptions().getUriPathString();
                if ("v4/dvs/ops/wfc".equals(path) && apAnswer != null) {
                    wifiReceived = request.getPayloadString();
                    Request answer = new Request(CoAP.Code.POST, CoAP.Type.NON);
                    answer.getOptions().setUriPath(path);
                    answer.setMID(request.getMID() + 1);
                    answer.setToken(new byte[0]);
                    answer.setPayload(apAnswer);
                    byte[] out = new Serializer().serialize(answer).getBytes();
                    socket.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
                } else {
                    for (Device device : devices) {
                        device.discovered(request, (InetSocketAddress) in.getSocketAddress());
                    }
                }
            } catch (Exception e) {
                if (socket.isClosed()) return;
            }
        }
    }

    public void close() {
        socket.close();
        for (Device device : devices) device.close();
        DeviceFinder.setDiscoveryTarget("255.255.255.255", 8090);
        DeviceApHelper.setDeviceTarget("192.168.10.99", 9999);
    }
}
