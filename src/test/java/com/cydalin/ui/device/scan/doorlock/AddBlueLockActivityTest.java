package com.cydalin.ui.device.scan.doorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * E8: a Bluetooth lock's serial is scanned from its QR code, the lock advertising that serial is
 * connected and the cloud asked for its pairing password; the handshake that follows needs the
 * native staV1 cipher, which is absent here, so the connect step ends in "connect fail".
 */
public class AddBlueLockActivityTest extends DeviceTest {
    private static final String SN = "A01000000000001";

    @Test
    public void lockFoundBySerialIsConnectedAndAskedToPair() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        final BluetoothAdapter adapter = bluetooth();
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"pw-1\"}}");

        AddLockSelectActivity select = Robolectric.buildActivity(AddLockSelectActivity.class).setup().get();
        select.onBluetoothLock(null);
        AddBlueLockActivity screen = Robolectric.buildActivity(AddBlueLockActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_next).performClick(); // no serial yet: the scan dialog
        confirmDialog();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        QrCodeLockSnScanActivity scanner = Robolectric.buildActivity(QrCodeLockSnScanActivity.class, scan).setup().get();
        scanner.handleResultText(SN); // what the camera decodes
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        assertTrue(until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        final BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lock).setName("SPT-LOCK");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -40, advert(5201, SN));
        assertTrue(until(() -> !shadowOf(lock).getBluetoothGatts().isEmpty()));
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(lockService());
        shadowOf(gatt).notifyConnection(lock.getAddress());

        String pairing = sent("/devbiz/generate_pwd/");
        assertTrue(pairing, pairing.contains(SN) && pairing.contains("5201"));
        assertTrue(until(15000, () -> app.getString(R.string.connect_fail).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Advertising data: a manufacturer field (type 0xFF) with the product id (little-endian) and the serial. */
    private static byte[] advert(int productId, String sn) {
        byte[] out = new byte[2 + 2 + sn.length()];
        out[0] = (byte) (1 + 2 + sn.length());
        out[1] = (byte) 0xFF;
        out[2] = (byte) productId;
        out[3] = (byte) (productId >> 8);
        System.arraycopy(sn.getBytes(), 0, out, 4, sn.length());
        return out;
    }

    /** The lock's GATT service: a write and a notify characteristic. */
    private static BluetoothGattService lockService() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("17190001-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("17190002-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("17190003-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }
}
