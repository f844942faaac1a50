package com.cydalin.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.cydalin.bluetooth.util.Crc16;
import com.cydalin.core.sta.jni.StaV1;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Bluetooth door lock (a plain stand-in): a GATT peripheral on Robolectric's Bluetooth shadows that
 * advertises its product id and serial, takes the app's framed, encrypted CoAP on its write characteristic and
 * answers on its notify characteristic. Its first key is the pairing password the cloud gives the app for it
 * (/devbiz/generate_pwd/ answers it as encry_password); the gdsk handshake (v4/dvs/ops/gdsk) hands the app a fresh
 * dsk that encrypts all later traffic. It takes the Wi-Fi settings (v4/dvs/ops/wfc), answers discovery
 * (v4/dvs/ops/dis) with its ids, and hands every other command to its {@link Device}.
 * Frames: [packets, index, 1, 0] + a slice of (CRC-16 (2) | length (2) | encrypted CoAP), 56 bytes a slice.
 */
public class BleLock {
    private static final UUID SERVICE = UUID.fromString("17190001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("17190002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("17190003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final Device device;
    public final String sn;
    public final String address = "00:11:22:33:44:55";
    /** The Wi-Fi settings it was given, as sent. */
    public volatile String wifi;
    private volatile String key;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int mid = 100;

    /** A lock for the device, with its serial and the pairing password the cloud holds for it. */
    public BleLock(Device device, String sn, String password) {
        this.device = device;
        this.sn = sn;
        this.key = password;
    }

    /** Advertises once to the app's running LE scan: name, then a manufacturer field (product id LE, serial). */
    public void advertise(BluetoothAdapter adapter) {
        BluetoothDevice remote = adapter.getRemoteDevice(address);
        shadowOf(remote).setName("SPT-LOCK");
        byte[] record = new byte[4 + sn.length()];
        record[0] = (byte) (3 + sn.length());
        record[1] = (byte) 0xFF;
        record[2] = (byte) device.productId;
        record[3] = (byte) (device.productId >> 8);
        System.arraycopy(sn.getBytes(StandardCharsets.US_ASCII), 0, record, 4, sn.length());
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(remote, -40, record);
    }

    /**
     * Takes the app's connection once it has opened one to the lock: its service becomes discoverable and the
     * link comes up. False while the app has not connected yet.
     */
    public boolean accept(BluetoothAdapter adapter) {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
        if (gatts.isEmpty()) return false;
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                received(written.getValue().clone());
                app.onCharacteristicWrite(g, written, status);
            }
        });
        shadowOf(gatt).notifyConnection(address);
        return true;
    }

    /** One packet the app wrote; a whole message is decrypted and answered on the worker thread. */
    private synchronized void received(byte[] packet) {
        if (packet[1] == 1) incoming.reset();
        incoming.write(packet, 4, packet.length - 4);
        if (packet[0] != packet[1]) return;
        byte[] framed = incoming.toByteArray();
        final byte[] message = Arrays.copyOfRange(framed, 4, 4 + (((framed[2] & 0xff) << 8) | (framed[3] & 0xff)));
        worker.execute(() -> handle(message));
    }

    private void handle(byte[] encrypted) {
        String keyNow = key;
        byte[] coap = StaV1.unpack(encrypted, keyNow.getBytes(StandardCharsets.UTF_8));
        if (coap == null) return; // not for its key: a lock stays silent
        DataParser parser = new DataParser(coap);
        if (!parser.isRequest()) return;
        Request request = parser.parseRequest();
        String path = request.getOptions().getUriPathString();
        device.log.add("ble " + path);
        try {
            String body = null;
            switch (path) {
                case "v4/dvs/ops/gdsk":
                    String dsk = UUID.randomUUID().toString().replace("-", "");
                    body = new JSONObject().put("dsk", dsk).toString();
                    key = dsk; // later traffic; this answer still goes under the password
                    break;
                case "v4/dvs/ops/wfc":
                    wifi = request.getPayloadString();
                    break;
                case "v4/dvs/ops/dis":
                    Request found = new Request(CoAP.Code.POST, CoAP.Type.NON);
                    found.getOptions().setUriPath("v4/dvs/ops/ntf");
                    found.getOptions().addUriQuery("fi=" + device.id);
                    found.setMID(mid++);
                    found.setToken(new byte[0]);
                    found.setPayload(new JSONObject().put("did", device.id).put("pid", device.productId)
                            .put("mac", address).put("ver", "1.0").put("fid", sn).put("sn", sn).toString());
                    send(new Serializer().serialize(found).getBytes(), keyNow);
                    return;
                default:
                    byte[] answer = device.answer(coap, false);
                    if (answer != null) send(answer, keyNow);
                    return;
            }
            org.eclipse.californium.core.coap.Response response = new org.eclipse.californium.core.coap.Response(CoAP.ResponseCode.CONTENT);
            response.setType(request.isConfirmable() ? CoAP.Type.ACK : CoAP.Type.NON);
            response.setMID(request.getMID());
            response.setToken(request.getToken());
            response.getOptions().setUriPath(path);
            response.getOptions().addUriQuery("fi=" + device.id);
            if (body != null) response.setPayload(body);
            send(new Serializer().serialize(response).getBytes(), keyNow);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts, frames and notifies one message, packet by packet. */
    private void send(byte[] coap, String withKey) {
        byte[] data = StaV1.pack(coap, withKey.getBytes(StandardCharsets.UTF_8));
        byte[] framed = new byte[data.length + 4];
        int crc = Crc16.checksum(data);
        framed[0] = (byte) (crc >> 8);
        framed[1] = (byte) crc;
        framed[2] = (byte) (data.length >> 8);
        framed[3] = (byte) data.length;
        System.arraycopy(data, 0, framed, 4, data.length);
        int packets = (framed.length + 55) / 56;
        for (int i = 0; i < packets; i++) {
            byte[] slice = Arrays.copyOfRange(framed, i * 56, Math.min(framed.length, (i + 1) * 56));
            byte[] packet = new byte[slice.length + 4];
            packet[0] = (byte) packets;
            packet[1] = (byte) (i + 1);
            packet[2] = 1;
            System.arraycopy(slice, 0, packet, 4, slice.length);
            notify.setValue(packet);
            app.onCharacteristicChanged(gatt, notify);
        }
    }
}
