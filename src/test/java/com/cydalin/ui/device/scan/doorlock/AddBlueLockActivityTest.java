package com.cydalin.ui.device.scan.doorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.standin.BleLock;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * E8: a Bluetooth lock's serial is scanned from its QR code, the lock advertising that serial is connected, the
 * cloud's pairing password opens the gdsk handshake (through the staV1 stand-in), the lock takes the home Wi-Fi,
 * is found over Bluetooth and bound to the home.
 */
public class AddBlueLockActivityTest extends DeviceTest {
    private static final String SN = "A01000000000001";

    @After
    public void lockOutOfReach() {
        BluetoothManager.getInstance().disconnect(); // the next test's process starts with no link
        until(() -> !BluetoothManager.getInstance().isConnected());
    }

    @Test
    public void lockFoundBySerialPairsTakesTheWifiAndIsBound() throws Exception {
        final BluetoothAdapter adapter = bluetooth();
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"pw-1\"}}");
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"" + SN + "\"}}");
        final BleLock lock = new BleLock(new Device("lock-1", 5201, 520, 4, "{}"), SN, "pw-1");
        final AddBlueLockActivity screen = scanned();

        assertTrue(until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        lock.advertise(adapter);
        assertTrue(until(() -> lock.accept(adapter)));
        String pairing = sent("/devbiz/generate_pwd/");
        assertTrue(pairing, pairing.contains(SN) && pairing.contains("5201"));

        // paired: the Wi-Fi step, with the home network; the user types its password
        assertTrue(until(15000, () -> screen.findViewById(R.id.btn_next_step) != null
                && screen.findViewById(R.id.btn_next_step).isShown()));
        ((EditText) screen.findViewById(R.id.et_wifi_pwd)).setText("secret");
        screen.findViewById(R.id.btn_next_step).performClick();
        assertTrue(until(10000, () -> lock.wifi != null));
        assertTrue(lock.wifi, lock.wifi.contains("\"home\"") && lock.wifi.contains("\"secret\""));

        assertTrue(until(15000, () -> DeviceCenter.getInstance().getDevice("lock-1") != null));
        DeviceBase bound = DeviceCenter.getInstance().getDevice("lock-1");
        assertEquals(SN, bound.devSn);
        assertTrue(sent("/home/bind_device/").contains("lock-1"));
    }

    /**
     * The staV1 cipher's wrong-key path: the lock holds another pairing password than the cloud gives the app, so it
     * can't read the handshake and stays silent; the app gives up and says the connection failed.
     */
    @Test
    public void lockWithAnotherPasswordIsNotPaired() throws Exception {
        final BluetoothAdapter adapter = bluetooth();
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"pw-1\"}}");
        final BleLock lock = new BleLock(new Device("lock-2", 5201, 520, 4, "{}"), SN, "pw-2");
        scanned();
        assertTrue(until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        lock.advertise(adapter);
        assertTrue(until(() -> lock.accept(adapter)));
        assertTrue(until(20000, () -> app.getString(R.string.connect_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(lock.device.log.contains("ble v4/dvs/ops/gdsk"));
    }

    /** The lock-adding screen, its serial scanned from the lock's QR code. */
    private AddBlueLockActivity scanned() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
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
        return screen;
    }
}
