package com.cydalin.ui.device.detail.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.activity.DeviceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * F2: the wall switch page shows each channel as the switch reports it and sends a tapped channel's
 * toggle; with the switch reached only through the cloud link (GPB), which can't log in here, the
 * command fails and the page shows so and redraws the reported state.
 */
public class SwitcherDetailFragmentTest extends DeviceTest {

    @Test
    public void channelsFollowTheReportAndAFailedToggleIsShown() {
        loadHome("{\"id\":\"sw-1\",\"name\":\"Hall switch\",\"category_id\":510,\"product_id\":5101,\"zone_id\":3}");
        DeviceCenter.getInstance().onStatus("sw-1", 1); // the GPB link's push: the switch is online
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "sw-1", 3)).setup().get();
        // the switch's state report as the device center receives it
        DeviceCenter.getInstance().setDeviceAttribute("sw-1", "{\"signal\":3,\"channel_num\":2,\"ch1_status\":\"0\",\"ch2_status\":\"1\"}");
        final View ch1 = screen.findViewById(R.id.tv_switcher_controller_light_1);
        final View ch2 = screen.findViewById(R.id.tv_switcher_controller_light_2);
        assertTrue(until(() -> ch2.isSelected()));
        assertFalse(ch1.isSelected());

        ch1.performClick();
        assertTrue(until(10000, () -> app.getString(R.string.switch_control_failure).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ch1.isSelected());
        assertEquals(View.VISIBLE, ch2.getVisibility());
    }
}
