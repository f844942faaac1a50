/*
 * Sets a left-right curtain at close_per 100 and opens its detail screen visible, so the seek bar
 * gets a width; the bar must start at 0 percent. A tap at 70 percent of the bar's width must send
 * the curtain to close_per 30, and the bar must then read 70 percent, following the curtain's
 * report.
 */
package com.cydalin.ui.device.detail.curtain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.activity.DeviceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * F4: the curtain page shows how far the curtain is open; a tap on the bar moves the curtain there (a
 * left-right curtain takes the closed share), and the page follows the curtain's report.
 */
public class CurtainFragmentTest extends DeviceTest {

    @Test
    public void tappedPositionMovesTheCurtain() throws Exception {
        Device curtain = atHome("cur-1", 5501, 550, "{\"signal\":3,\"close_per\":100,\"open_boundary\":1,\"close_boundary\":1}");
        reply("/device/get_protected_info_by_user/", "{\"status\":200,\"result\":{\"curtain_type\":3}}"); // left-right
        loadHome("{\"id\":\"cur-1\",\"name\":\"Window\",\"category_id\":550,\"product_id\":5501,\"zone_id\":3}");
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "cur-1", 3)).setup().visible().get();
        final SeekBar bar = screen.findViewById(R.id.curtain_progress);
        assertTrue(until(10000, () -> bar.isShown() && bar.getWidth() > 0));
        // The bar shows the open share, 100 minus close_per: close_per 100 gives 0 here, and
        // close_per 30 later gives 70.
        assertEquals(0, bar.getProgress() * 100 / bar.getMax());

        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * 0.7f;
        // Down and up at the same x act as a tap; x is 0.7 times the width, so the bar reads 70
        // and the curtain is sent 100 - 70 = 30.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertTrue(until(10000, () -> curtain.state().optInt("close_per") == 30));
        assertTrue(until(5000, () -> bar.getProgress() * 100 / bar.getMax() == 70));
    }
}
