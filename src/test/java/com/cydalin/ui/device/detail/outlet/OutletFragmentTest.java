package com.cydalin.ui.device.detail.outlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.activity.DeviceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * F3: a plug away from the home LAN, online to the cloud: its page shows the state the plug reports through the
 * cloud, and a tap switches it with a command relayed by the cloud socket.
 */
public class OutletFragmentTest extends DeviceTest {

    @Test
    public void plugAwayFromTheLanIsSwitchedThroughTheCloud() throws Exception {
        Device plug = relay.online(new Device("plug-1", 5001, 500, 1, "{\"signal\":3,\"ch1_status\":\"0\"}"));
        loadHome("{\"id\":\"plug-1\",\"name\":\"Kettle\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3}");
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "plug-1", 3)).setup().get();
        final View channel = screen.findViewById(R.id.tv_switcher_controller_light_1);
        assertTrue(until(10000, () -> channel.isShown()));
        assertFalse(channel.isSelected());

        channel.performClick();
        assertTrue(until(10000, () -> "1".equals(plug.state().optString("ch1_status")) && channel.isSelected()));
        assertTrue(plug.log.toString(), plug.log.contains("cloud ctrl/switch_on"));
    }
}
