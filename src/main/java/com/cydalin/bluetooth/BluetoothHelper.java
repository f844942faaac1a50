/*
 * Wraps BleManager in a process-wide singleton so callers can scan, connect, disconnect and send
 * data by MAC address. Each operation gets the scanner or the per-address GattConnection from the
 * manager and passes in an anonymous listener. That listener logs the event and then forwards it
 * to the caller's listener when the caller's listener is non-null. Scanning adds duplicate
 * filtering that lasts for one scan. Sending installs a data callback on the connection before
 * enqueuing the bytes, so the outcome for that message id comes back through onResult or
 * onFailure.
 */
package com.cydalin.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.cydalin.bluetooth.bean.BLEDevice;
import com.cydalin.bluetooth.callback.BleCallback;
import com.cydalin.bluetooth.callback.ConnectionListener;
import com.cydalin.bluetooth.callback.ScanListener;
import com.cydalin.common.log.Logs;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BluetoothHelper {
    /**
     * Created lazily by getInstance and keeps the manager obtained from the first Context passed
     * in.
     */
    private static BluetoothHelper instance;
    private BleManager manager;

    private BluetoothHelper(Context context) {
        manager = BleManager.getInstance(context);
    }

    /**
     * Double-checked locking: the first test skips the lock once the helper exists. The second
     * test, inside the lock, stops two threads that both saw null from each building a helper.
     * Later calls ignore their context argument.
     */
    public static BluetoothHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothHelper.class) {
                if (instance == null) {
                    instance = new BluetoothHelper(context);
                }
            }
        }
        return instance;
    }

    public void startScan(int timeout, boolean needStart, final ScanListener callback) {
        BleScanner scanner = manager.getScanner();
        // When a scan is already running, needStart decides what happens. False reports error code
        // 3 and leaves the running scan alone. True stops it below and starts a fresh scan.
        if (scanner.isScanning() && !needStart) {
            Logs.debug("Bluetooth", "onError: msg=is searching now");
            if (callback != null)
                callback.onScanError(3, "is searching now");
            return;
        }
        if (scanner.isScanning())
            stopScan();
        scanner.startScan(timeout, new ScanListener() {
            // Devices already reported during this scan. A new set is created for each startScan
            // call, so every scan starts with an empty filter. Whether a repeated report counts as
            // a duplicate depends on how BLEDevice defines equality over the name, MAC and RSSI
            // set below.
            private Set<BLEDevice> devices = new HashSet<>();

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Logs.debug("Bluetooth", "onLeScan: name=" + device.getName() + ", address=" + device.getAddress());
                final BLEDevice dev = new BLEDevice();
                dev.setDeviceName(device.getName());
                dev.setMac(device.getAddress());
                dev.setRssi(rssi);
                // A device already in the set returns here, so the caller sees each distinct
                // device once per scan.
                if (devices.contains(dev))
                    return;
                if (device != null) {
                    devices.add(dev);
                }
                if (callback != null)
                    callback.onLeScan(device, rssi, scanRecord);
            }

            @Override
            public void onScanStopped() {
                Logs.debug("Bluetooth", "onComplete: ");
                if (callback != null)
                    callback.onScanStopped();
            }

            @Override
            public void onScanError(int errorCode, String msg) {
                Logs.debug("Bluetooth", "onError: msg=" + msg);
                if (callback != null)
                    callback.onScanError(errorCode, msg);
            }
        });
    }

    public void stopScan() {
        manager.getScanner().stopScan();
    }

    public void connect(String mac, final ConnectionListener listener) {
        // Each connection event is logged first and then forwarded; with a null listener, only the
        // logging happens.
        manager.getConnection(mac).connect(new ConnectionListener() {
            @Override
            public void onConnected() {
                Logs.debug("Bluetooth", "onConnect: ");
                if (listener != null)
                    listener.onConnected();
            }

            @Override
            public void onDisconnected() {
                Logs.debug("Bluetooth", "onDisconnect: ");
                if (listener != null)
                    listener.onDisconnected();
            }

            @Override
            public void onReady() {
                Logs.debug("Bluetooth", "onServiceDiscover: ");
                if (listener != null)
                    listener.onReady();
            }

            @Override
            public void onError(int state, String msg) {
                Logs.debug("Bluetooth", "onError: status=" + state + ",msg=" + msg);
                if (listener != null)
                    listener.onError(state, msg);
            }
        });
    }

    public void disconnect(String mac) {
        // A null or empty address returns without touching the manager.
        if (TextUtils.isEmpty(mac))
            return;
        manager.getConnection(mac).disconnect();
    }

    /**
     * The connection's data listener is replaced on every call. Later notifications and errors on
     * that address therefore go to the callback of the most recent sendData, tagged with that
     * call's id.
     */
    public void sendData(final String mac, byte[] data, final int id, final BleCallback<byte[]> callback) {
        GattConnection connection = manager.getConnection(mac);
        connection.setDataListener(new GattConnection.GattDataCallback() {
            @Override
            public void onRead(byte[] value, int status) {
                Logs.debug("Bluetooth", "onCharacteristicRead: ");
            }

            @Override
            public void onWrite(UUID uuid, int status) {
            }

            @Override
            public void onNotify(UUID uuid, byte[] value) {
                if (callback != null)
                    callback.onResult(id, value);
            }

            @Override
            public void onDescriptorWrite(UUID service, int status) {
                // Status 0 means the notification descriptor write succeeded; any other status is
                // logged together with the MAC.
                if (status == 0) {
                    //Descriptor 设置结果
                    Logs.debug("Bluetooth", "registerNotify pass");
                } else {
                    Logs.error("Bluetooth", "write exception mac " + mac + " with " + status);
                }
            }

            @Override
            public void onError(int state, String msg) {
                if (callback != null)
                    callback.onFailure(id, state, msg);
            }
        });
        // The listener is installed before enqueuing, so replies to this message find this
        // callback already in place.
        connection.enqueue(data, id);
    }

    public boolean isEnabled() {
        return manager.isEnabled();
    }

    public boolean isAdapterOn() {
        return manager.isAdapterOn();
    }

    public int getConnectionState(String mac) {
        return manager.getConnection(mac).getConnectionState();
    }

    public boolean isBusy() {
        return manager.isBusy();
    }
}
