package com.cydalin.ui.device.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** E2: the scan screen finds a new plug on the home LAN, binds it to the home and lists it. */
public class ScanDeviceActivityTest extends DeviceTest {

    @Test
    public void plugFoundOnTheLanIsBoundAndListed() {
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\"}]}");
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-PLUG\"}}");
        onLan("plug-1", 5001, 500, "{}").fid = "fid-1";

        final ScanDeviceActivity screen = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();

        assertTrue(until(() -> screen.familyDevices.size() == 1));
        String bind = sent("/home/bind_device/");
        assertTrue(bind, bind.contains("plug-1") && bind.contains("" + HOME));
        DeviceBase plug = DeviceCenter.getInstance().getDevice("plug-1");
        assertEquals("SN-PLUG", plug.devSn);
        assertEquals("Plug", plug.name);
        assertEquals(plug, screen.familyDevices.get(0).getDevice());
    }
}
