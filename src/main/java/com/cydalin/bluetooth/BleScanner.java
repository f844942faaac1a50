/*
 * Runs an LE scan through the adapter's older callback API and passes each result to the current
 * listener. A scan ends either through stopScan or through a timeout posted on the shared handler.
 * The scanning flag and the listener are guarded by this object's lock, and the end of each
 * started scan is reported once through onScanStopped.
 */
package com.cydalin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.cydalin.bluetooth.callback.ScanListener;

/**
 * One LE scan at a time; it stops by itself after its timeout and then tells the listener.
 */
public class BleScanner {

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private ScanListener listener;
    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Copied into a local so that a stopScan on another thread, clearing the field, cannot
            // leave a null between the check and the call.
            ScanListener l = listener;
            if (l != null) {
                l.onLeScan(device, rssi, scanRecord);
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's thread when the scan's time is up.
            stopScan();
        }
    };

    BleScanner(BluetoothAdapter adapter, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    /**
     * Scans for timeoutMillis (0 or less: until stopScan). Errors: 1 no Bluetooth, 2 Bluetooth off,
     * 4 the scan could not start.
     */
    @SuppressWarnings("deprecation")
    public synchronized void startScan(int timeoutMillis, ScanListener scanListener) {
        if (adapter == null) {
            scanListener.onScanError(1, "bluetooth not supported");
            return;
        }
        if (!adapter.isEnabled()) {
            scanListener.onScanError(2, "bluetooth is off");
            return;
        }
        // Set before startLeScan because results may arrive as soon as the scan starts, and
        // cleared again if the scan fails to start.
        listener = scanListener;
        if (!adapter.startLeScan(callback)) {
            listener = null;
            scanListener.onScanError(4, "cannot start scan");
            return;
        }
        scanning = true;
        if (timeoutMillis > 0) {
            handler.postDelayed(timeout, timeoutMillis);
        }
    }

    @SuppressWarnings("deprecation")
    public void stopScan() {
        ScanListener l;
        synchronized (this) {
            if (!scanning) {
                return;
            }
            scanning = false;
            // Removing the pending timeout keeps it from ending a later scan early: a 10 s scan
            // stopped at 3 s and restarted at 4 s would otherwise end at 10 s.
            handler.removeCallbacks(timeout);
            if (adapter != null) {
                adapter.stopLeScan(callback);
            }
            l = listener;
            listener = null;
        }
        // Called outside the lock so the listener runs without blocking other threads on this
        // scanner; the error paths of startScan never reach this call.
        if (l != null) {
            l.onScanStopped();
        }
    }
}
