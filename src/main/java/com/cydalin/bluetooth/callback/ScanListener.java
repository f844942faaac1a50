/*
 * Extends Android's LE scan callback with notifications for scan stop and scan errors.
 */
package com.cydalin.bluetooth.callback;

import android.bluetooth.BluetoothAdapter;

public interface ScanListener extends BluetoothAdapter.LeScanCallback {

    void onScanStopped();

    void onScanError(int errCode, String errDesc);

}
