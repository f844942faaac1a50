/*
 * Checks the device QR scanner opened for the IPC category. The product catalogue entry for 5301
 * is loaded and cached first. A scanned code whose dev_id fails the screen's check gives a toast.
 * A valid code, once its confirm dialog is accepted, is sent to /home/bind_device/, finishes the
 * screen with RESULT_OK and starts MadDeviceFoundActivity. The camera is then in DeviceCenter,
 * named from the catalogue and disconnected on the remote adapter.
 */
package com.cydalin.ui.device.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.scan.mad.MadDeviceFoundActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** E6: a scanned device QR code (dev_id, pdt_id) is bound to the home after the user confirms; a bad id is refused. */
public class QrCodeScanActivityTest extends DeviceTest {

    @Test
    public void confirmedCodeIsBoundAndOpensTheFoundPage() {
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5301,\"category_id\":530,\"name\":\"Camera\"}]}");
        // The catalogue request is asynchronous, so the next line waits for the entry to be
        // cached; the bind reply below holds only dev_sn, so the name Camera asserted at the end
        // can only come from here.
        ProductManager.DeviceFactory.getInstance().requestProductInfos(Arrays.asList(5301), null); // the catalogue the home's list loads
        assertTrue(until(() -> ProductManager.DeviceFactory.getInstance().getProductInfo(5301) != null));
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-CAM\"}}");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        QrCodeScanActivity screen = Robolectric.buildActivity(QrCodeScanActivity.class,
                new Intent(app, QrCodeScanActivity.class).putExtra("category", CategoryType.IPC)).setup().get();

        screen.handleResultText("https://dl.example/qr?dev_id=00000000000000000001&pdt_id=5301");
        // The expected toast is formatted with CategoryType.MDB's category name; toast() reads the
        // latest toast at once, with no wait.
        assertEquals(String.format(app.getString(R.string.add_dev_bind_fail_err_dev_id), CategoryType.MDB.getCategoryName()), toast());

        screen.handleResultText("https://dl.example/qr?dev_id=cam-1&pdt_id=5301"); // what the camera decodes
        // Accepts the dialog the valid code opens; the bind, the finish and the new page all come
        // after it.
        confirmDialog();
        assertTrue(until(screen::isFinishing));
        assertTrue(sent("/home/bind_device/").contains("cam-1"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The next started activity is the found-device page, opened from the finishing scanner.
        Intent found = shadowOf(screen).getNextStartedActivity();
        assertEquals(MadDeviceFoundActivity.class.getName(), found.getComponent().getClassName());
        DeviceBase camera = DeviceCenter.getInstance().getDevice("cam-1");
        assertEquals("Camera", camera.name);
        // the GPB link is not logged in, so its online query fails and the camera shows offline
        assertEquals(DeviceConnectState.Disconnected, camera.getDeviceConnectState(AdapterType.Remote));
    }
}
