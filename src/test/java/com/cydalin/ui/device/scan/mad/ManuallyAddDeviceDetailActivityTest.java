package com.cydalin.ui.device.scan.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * E3: adding a plug by category: the "press the button" page sends the home Wi-Fi by smart config (the airlink
 * stand-in, which reaches no device), finds the plug on the LAN, binds it to the home and shows it added.
 */
public class ManuallyAddDeviceDetailActivityTest extends DeviceTest {

    @Test
    public void plugFoundAfterSmartConfigIsBoundAndShown() {
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-PLUG\"}}");
        onLan("plug-1", 5001, 500, "{}");
        ManuallyAddDeviceDetailActivity screen = Robolectric.buildActivity(ManuallyAddDeviceDetailActivity.class,
                ManuallyAddDeviceDetailActivity.createIntent(app, CategoryType.Outlet, CategoryType.Outlet)).setup().get();

        assertTrue(until(10000, () -> screen.findViewById(R.id.ll_device_added_container).isShown()));
        assertTrue(sent("/home/bind_device/").contains("plug-1"));
        assertEquals("SN-PLUG", DeviceCenter.getInstance().getDevice("plug-1").devSn);
    }
}
