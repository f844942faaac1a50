/*
 * Drives the serial scanner for a lock already loaded into the home through three scanned texts.
 * The first fails the screen's own format check and gives a toast naming the lock. The second goes
 * to the cloud, which answers 407, shown as bound elsewhere while the screen stays open. The third
 * is accepted, after which the screen finishes and the lock's DeviceCenter record holds the new
 * serial. Each reply is registered before the scan that sends its request.
 */
package com.cydalin.ui.device.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** E10: a lock without a serial gets one from its scanned QR code; the lock's format and the cloud's "bound elsewhere" are checked. */
public class QrCodeDeviceSnScanActivityTest extends DeviceTest {

    @Test
    public void scannedSerialIsBoundToTheLock() {
        loadHome("{\"id\":\"lock-1\",\"name\":\"Front door\",\"category_id\":520,\"product_id\":5201,\"zone_id\":3}");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        final QrCodeDeviceSnScanActivity screen = Robolectric.buildActivity(QrCodeDeviceSnScanActivity.class,
                QrCodeDeviceSnScanActivity.createIntent(app, "lock-1")).setup().get();

        // The format check answers at once, so the toast is read without waiting.
        screen.handleResultText("A99000000000001"); // not a lock serial
        assertEquals(app.getString(R.string.dev_sn_key_is_no_legal_s, "Front door"), ShadowToast.getTextOfLatestToast());

        reply("/home/bind_device_sn/", "{\"status\":407}");
        screen.handleResultText("A01000000000001");
        // The request body carries the scanned serial; the toast only follows once the reply is
        // handled, hence the wait below.
        assertTrue(sent("/home/bind_device_sn/").contains("A01000000000001"));
        assertTrue(until(() -> app.getString(R.string.dev_sn_is_bind_s, "Front door").equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());

        reply("/home/bind_device_sn/", "{\"status\":200}");
        screen.handleResultText("A01000000000002");
        assertTrue(until(screen::isFinishing));
        // A successful bind writes the serial onto the shared DeviceCenter record for lock-1.
        assertEquals("A01000000000002", DeviceCenter.getInstance().getDevice("lock-1").devSn);
    }
}
