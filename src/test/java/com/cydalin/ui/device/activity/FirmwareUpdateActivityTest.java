package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * F11: the firmware page shows the device's version and the cloud's newer one; the upgrade, confirmed, is sent to
 * the device, which fetches and installs it, telling each step, and the page reports success with the new version.
 */
public class FirmwareUpdateActivityTest extends DeviceTest {

    @Test
    public void deviceTakesTheCloudsNewerFirmware() throws Exception {
        Device plug = atHome("plug-1", 5001, 500, "{\"signal\":3,\"ch1_status\":\"0\",\"upgrd_status\":0,\"version\":\"1.0\",\"ota\":\"2.0\"}");
        loadHome("{\"id\":\"plug-1\",\"name\":\"Kettle\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3,\"dev_sn\":\"SN-P1\"}");
        reply("/device/get_base_info/", "{\"status\":200,\"result\":{\"firmware_version\":\"1.0\"}}");
        reply("/v1/ota/device/check-upgrade", "{\"status\":200,\"result\":{\"type\":\"firmware\",\"versions\":[{\"version\":\"2.0\",\"description\":\"Faster\"}]}}");
        FirmwareUpdateActivity screen = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                FirmwareUpdateActivity.createIntent(app, "plug-1", false)).setup().get();
        final TextView newer = screen.findViewById(R.id.tv_new_ver);
        assertTrue(until(10000, () -> newer.getText().toString().contains("2.0")));

        screen.findViewById(R.id.btn_upgrade).performClick();
        confirmDialog();
        assertTrue(until(10000, screen::isFinishing));
        assertEquals(app.getString(R.string.firmware_upgrade_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2.0", plug.state().getString("version"));
        assertTrue(plug.log.toString(), plug.log.toString().contains("serv/firm_up"));
    }
}
