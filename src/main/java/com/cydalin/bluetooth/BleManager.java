package com.cydalin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's Bluetooth LE side: its adapter, one scanner, and one GATT connection per device
 * address. Callbacks of scans and connections run on one background thread.
 */
public class BleManager {

    private static BleManager instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler;
    private final BleScanner scanner;
    private final Map<String, GattConnection> connections = new HashMap<>();

    private BleManager(Context context) {
        this.context = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        HandlerThread thread = new HandlerThread("bluetooth");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.scanner = new BleScanner(adapter, handler);
    }

    public static synchronized BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    public BleScanner getScanner() {
        return scanner;
    }

    /**
     * The connection to the device at mac (made on first use).
     */
    public synchronized GattConnection getConnection(String mac) {
        String key = mac == null ? "" : mac.toUpperCase();
        GattConnection connection = connections.get(key);
        if (connection == null) {
            connection = new GattConnection(context, adapter, mac, handler);
            connections.put(key, connection);
        }
        return connection;
    }

    /**
     * Whether the phone can do Bluetooth LE at all.
     */
    public boolean isEnabled() {
        return adapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Whether the phone's Bluetooth is switched on.
     */
    public boolean isAdapterOn() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Whether a connection is still sending a message or waiting for the rest of a reply.
     */
    public synchronized boolean isBusy() {
        for (GattConnection connection : connections.values()) {
            if (connection.isSending() || connection.isReceiving()) {
                return true;
            }
        }
        return false;
    }
}
