/*
 * Runs the Wi-Fi save over simulated Bluetooth. The home holds one lock with a product id and
 * serial. Saving asks to connect, and the test then plays the lock's scan advertisement, its GATT
 * service and its connection by hand. The cloud refuses the pairing-password request, which leads
 * to the retry dialog. The test checks that the request carried the serial, that the dialog shows
 * the failure title, that the stored password is unchanged and that the screen stays open.
 */
package com.cydalin.ui.doorlock.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/**
 * G9: the lock's Wi-Fi goes over Bluetooth, so saving first connects to the lock by its serial;
 * when the lock can't be paired (the cloud refuses its pairing password) the retry dialog comes
 * up and nothing is sent or saved.
 */
public class DlockSetWiFiActivityTest extends DeviceTest {

    @Test
    public void savingConnectsToTheLockAndAFailedPairingOffersARetry() {
        // product_id 2010 and dev_sn are repeated in the advertisement bytes below, which is how
        // the scanned device is tied to this lock.
        loadHome("{\"id\":\"lock-4\",\"name\":\"Front door\",\"category_id\":520,\"product_id\":2010,\"zone_id\":3,\"dev_sn\":\"A01000000000004\"}");
        final BluetoothAdapter adapter = bluetooth();
        // The pairing-password request fails with status 500, which is the refusal this test
        // exercises.
        reply("/devbiz/generate_pwd/", "{\"status\":500}");
        DlockSetWiFiActivity screen = Robolectric.buildActivity(DlockSetWiFiActivity.class,
                new Intent(app, DlockSetWiFiActivity.class).putExtra("deviceId", "lock-4")).setup().get();
        assertEquals("home", ((EditText) screen.findViewById(R.id.edit_wifi_ssid)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_wifi_pwd)).setText("pass-9");

        // Saving does not connect at once; it first raises the confirm dialog, which confirmDialog
        // accepts.
        screen.findViewById(R.id.tv_titlebar_right).performClick();
        confirmDialog(); // "connect over Bluetooth?"
        // Scanning starts only after that confirm, so the test waits until an LE scan callback is
        // registered.
        assertTrue(until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        final BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(lock).setName("SPT-LOCK");
        // Record layout: length 18, type 0xFF (manufacturer data), then product id 2010 low byte
        // first ((byte) 2010 is -38, i.e. 0xDA, and 2010 >> 8 is 7), then the 15 serial
        // characters; 1 + 2 + 15 gives 18.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -40, new byte[]{18, (byte) 0xFF, (byte) 2010, (byte) (2010 >> 8),
                'A', '0', '1', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '4'});
        // A GATT object appears only once the app calls connectGatt on the matched device.
        assertTrue(until(() -> !shadowOf(lock).getBluetoothGatts().isEmpty()));
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.fromString("17190001-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // Reports the link as connected, which is what makes the app ask the cloud for the pairing
        // password.
        shadowOf(gatt).notifyConnection(lock.getAddress());

        assertTrue(sent("/devbiz/generate_pwd/").contains("A01000000000004"));
        assertTrue(until(() -> app.getString(R.string.lock_add_bluetooth_fail).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_title)).getText().toString())));
        // Still "secret", not "pass-9": the failed pairing wrote nothing over the stored setting.
        assertEquals("secret", AppSettings.getInstance().getSetting().getPassword());
        assertFalse(screen.isFinishing());
    }
}
