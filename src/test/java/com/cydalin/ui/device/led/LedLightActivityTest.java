package com.cydalin.ui.device.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.SeekBar;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * F5: the light's page, opened from its row, switches the light on, sets its colour brightness with the slider
 * and shows what the light reports; a command the light refuses is shown as an error.
 */
public class LedLightActivityTest extends DeviceTest {

    @Test
    public void lightIsSwitchedOnAndItsBrightnessSet() throws Exception {
        Device light = atHome("led-1", 5601, 560, "{\"signal\":3,\"status\":0,\"mode\":1,\"hue_h\":120,\"hue_bris\":20,"
                + "\"white_bris\":50,\"white_ct\":4000,\"ct_min\":2700,\"ct_max\":6500}");
        loadHome("{\"id\":\"led-1\",\"name\":\"Lamp\",\"category_id\":560,\"product_id\":5601,\"zone_id\":3}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceItemFactory.create(DeviceCenter.getInstance().getDevice("led-1"), app).onShowControlPage(home);
        LedLightActivity screen = Robolectric.buildActivity(LedLightActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        final Button power = screen.findViewById(R.id.btn_on_off);
        assertTrue(until(15000, () -> app.getString(R.string.led_btn_open).equals(power.getText().toString()) && power.isEnabled()));

        power.performClick();
        assertTrue(until(10000, () -> light.state().optInt("status") == 1
                && app.getString(R.string.led_btn_close).equals(power.getText().toString())));

        SeekBar brightness = screen.findViewById(R.id.seekbar_bris);
        assertEquals(20, brightness.getProgress());
        brightness.setProgress(80);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness); // the finger lifts
        assertTrue(until(10000, () -> light.state().optInt("hue_bris") == 80));

        light.refuse("ctrl/turn_off_light", 500);
        power.performClick();
        assertTrue(until(10000, () -> app.getString(R.string.led_control_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, light.state().optInt("status"));
    }
}
