package com.cydalin.standin;

import com.cydalin.standin.cloud.CloudSocket;
import com.cydalin.standin.cloud.RelayedDevice;

import org.eclipse.californium.core.network.serialization.DataParser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in seam (not part of the app): the home's {@link Device}s behind the cloud socket stand-in. A device put
 * {@link #online} is announced to the app (NotifyDeviceOnline), answers what the app relays to it (a DeliverMessage
 * naming it, or a raw CoAP-4 frame whose "ti=" query names it) and sends its reports up the same way.
 */
public class RelayedDevices implements RelayedDevice {
    private final CloudSocket socket;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    public RelayedDevices(CloudSocket socket) {
        this.socket = socket;
        socket.relay(this);
    }

    /** The device goes online to the cloud, and the app is told so. */
    public Device online(Device device) throws IOException {
        devices.put(device.id, device);
        device.cloud = bytes -> {
            try {
                socket.fromDevice(device.version == 4 ? null : device.id, device.version == 4 ? RAW : DELIVER, bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
        socket.deviceOnline(device.id, 1);
        return device;
    }

    @Override
    public List<byte[]> onRelayed(String deviceId, int version, byte[] message) {
        Device device = devices.get(deviceId != null ? deviceId : addressee(message));
        byte[] answer = device == null ? null : device.answer(message, false);
        return answer == null ? null : Collections.singletonList(answer);
    }

    /** The device a raw CoAP-4 request names ("ti=<id>"), or "". */
    private static String addressee(byte[] message) {
        DataParser parser = new DataParser(message);
        if (!parser.isRequest()) return "";
        for (String q : parser.parseRequest().getOptions().getUriQuery()) {
            if (q.startsWith("ti=")) return q.substring(3);
        }
        return "";
    }
}
