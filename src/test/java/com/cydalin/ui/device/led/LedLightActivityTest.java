package com.cydalin.ui.device.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.standin.Device;
import com.cydalin.ui.Fingers;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * F5: the light's page, opened from its row, switches the light on, sets its colour brightness with the slider,
 * its hue with the colour ring, its mode with the mode buttons (the page scrolls to them on the default
 * 320 x 470 dp screen) and in white mode its colour temperature with the ring, and shows what the light reports;
 * a command the light refuses is shown as an error.
 */
public class LedLightActivityTest extends DeviceTest {

    @Test
    public void lightIsSwitchedOnAndSetFromEachControl() throws Exception {
        Device light = atHome("led-1", 5601, 560, "{\"signal\":3,\"status\":0,\"mode\":1,\"hue_h\":120,\"hue_bris\":20,"
                + "\"white_bris\":50,\"white_ct\":4000,\"ct_min\":2700,\"ct_max\":6500}");
        loadHome("{\"id\":\"led-1\",\"name\":\"Lamp\",\"category_id\":560,\"product_id\":5601,\"zone_id\":3}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceItemFactory.create(DeviceCenter.getInstance().getDevice("led-1"), app).onShowControlPage(home);
        LedLightActivity screen = Robolectric.buildActivity(LedLightActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().visible().get();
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

        // the colour ring, a quarter turn clockwise: hue 120 becomes 30
        View ring = screen.findViewById(R.id.layout_color_rotate);
        View top = screen.findViewById(R.id.text_state);
        View page = screen.getWindow().getDecorView();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888))); // drawn, the ring knows its middle
        Fingers.turn(ring, 80, 90);
        assertTrue(until(10000, () -> Math.abs(light.state().optInt("hue_h") - 30) <= 1));
        // the mode buttons below it, the page scrolled up to them: white light
        Fingers.drag(top, -300);
        View white = screen.findViewById(R.id.layout_white);
        Fingers.tap(white);
        assertTrue(until(10000, () -> light.state().optInt("mode") == 2 && !white.isEnabled()));
        // the ring, the page scrolled back, an eighth turn: colour temperature 4000 K of 2700-6500 K becomes 4950 K
        Fingers.drag(power, 300);
        Fingers.turn(ring, 80, 45);
        assertTrue(until(10000, () -> Math.abs(light.state().optInt("white_ct") - 4950) <= 10));
        assertEquals(2, light.state().optInt("mode"));

        light.refuse("ctrl/turn_off_light", 500);
        power.performClick();
        assertTrue(until(10000, () -> app.getString(R.string.led_control_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, light.state().optInt("status"));
    }
}
