package com.cydalin.ui.device.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.led.LedLightDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** F5: after the user changes the light, its echoed colour updates are held back briefly; mode changes never are. */
@RunWith(RobolectricTestRunner.class)
public class LedLightControllerTest {

    @Test
    public void userChangesHoldBackColourEchoesAndFailedModesAreReported() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] reply = {500};
        LedLightDevice light = new LedLightDevice("led-1", 0) {
            @Override
            public void setColor(int hue, int brightness, int st, int dirt, ResultCallback<Boolean> callback) {
                callback.onResultCallback(reply[0], reply[0] == 200);
            }
        };
        LedLightController controller = new LedLightController(light, screen);

        controller.suppressUpdates();
        assertFalse(controller.handleStatusUpdate(Arrays.asList("hue_h")));
        assertTrue(controller.handleStatusUpdate(Arrays.asList("mode")));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(controller.handleStatusUpdate(Arrays.asList("hue_h")));

        controller.sendMode(3); // the light refuses
        assertEquals(screen.getString(R.string.led_control_error), ShadowToast.getTextOfLatestToast());
    }
}
