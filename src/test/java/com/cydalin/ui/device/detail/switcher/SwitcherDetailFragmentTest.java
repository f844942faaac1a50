package com.cydalin.ui.device.detail.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.activity.DeviceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * F2: the wall switch page shows each channel as the switch reports it; a tapped channel is switched on the
 * LAN (the key fetched through the cloud) and the page follows the switch, and its wall button, which it reports
 * on the LAN once the app subscribes there; a toggle the switch refuses is shown and the channel keeps its state.
 */
public class SwitcherDetailFragmentTest extends DeviceTest {

    @Test
    public void channelsFollowTheSwitchAndARefusedToggleIsShown() throws Exception {
        Device sw = onLan("sw-1", 5101, 510, "{\"signal\":3,\"channel_num\":2,\"ch1_status\":\"0\",\"ch2_status\":\"1\"}");
        loadHome("{\"id\":\"sw-1\",\"name\":\"Hall switch\",\"category_id\":510,\"product_id\":5101,\"zone_id\":3}");
        relay.online(sw); // once the home is loaded (found on the LAN), the cloud says the switch is online
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "sw-1", 3)).setup().get();
        final View ch1 = screen.findViewById(R.id.tv_switcher_controller_light_1);
        final View ch2 = screen.findViewById(R.id.tv_switcher_controller_light_2);
        assertTrue(until(10000, () -> ch2.isSelected()));
        assertFalse(ch1.isSelected());
        // the key came: on the LAN once a heartbeat there is answered, at the app's next heartbeat slot (its clock going on)
        assertTrue(untilItsClock(30000, Duration.ofMillis(100), () -> DeviceCenter.getInstance().getDevice("sw-1").isLocalConnected()));

        ch1.performClick();
        assertTrue(until(10000, () -> "1".equals(sw.state().optString("ch1_status")) && ch1.isSelected()));
        assertTrue(sw.log.contains("lan ctrl/switch_on"));
        // its next subscription (the app's clock going on) is on the LAN, where it then reports its wall button
        assertTrue(untilItsClock(30000, Duration.ofSeconds(5), () -> sw.log.contains("lan serv/sub_state")));
        sw.set("ch1_status", "0"); // its wall button pressed
        assertTrue(until(10000, () -> !ch1.isSelected()));

        sw.refuse("ctrl/switch_off", 500);
        ch2.performClick();
        assertTrue(until(10000, () -> app.getString(R.string.switch_control_failure).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", sw.state().optString("ch2_status"));
        assertTrue(ch2.isSelected());
    }
}
