package com.cydalin.ui.device.scan.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * E4: adding a camera by QR code: guide, Wi-Fi, then the QR page, while the app looks for the camera on the LAN;
 * the camera found is bound to the home and its page opens.
 */
public class ManuallyQrCodeAddActivityTest extends DeviceTest {

    @Test
    public void cameraShownTheCodeIsFoundAndBound() {
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-CAM\"}}");
        onLan("cam-1", 5301, 530, "{}");
        ManuallyQrCodeAddActivity screen = Robolectric.buildActivity(ManuallyQrCodeAddActivity.class).setup().get();
        screen.nextStep(); // the guide read: the Wi-Fi page
        screen.nextStep(); // the Wi-Fi given: the QR code for the camera, and the search

        assertTrue(until(10000, () -> MadDeviceFoundActivity.class.getName().equals(next(screen))));
        assertTrue(sent("/home/bind_device/").contains("cam-1"));
        assertEquals("SN-CAM", DeviceCenter.getInstance().getDevice("cam-1").devSn);
    }
}
