/*
 * Sets the climate sensor's last report in the device center and a two-entry answer for the device
 * log request, then opens its screen. The first test checks that the request names the device and
 * the history list is filled and shown. It also checks that the temperature tab shows 23.46
 * rounded to 23.5, and that the humidity tab then shows 45.24 as 45.2 with the history still
 * shown. The second test recreates the screen, as on rotation, and expects the same current
 * temperature afterwards.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** F7: the climate sensor page shows the last reported temperature or humidity per tab, with the day's history from the cloud log. */
public class DeviceTemperHumidDispActivityTest extends DeviceTest {

    @Test
    public void tabsShowCurrentValueAndHistory() {
        loadHome("{\"id\":\"th-1\",\"name\":\"Climate\",\"category_id\":260,\"product_id\":2601,\"zone_id\":3}");
        // the sensor's last report as the device center keeps it
        DeviceCenter.getInstance().setDeviceAttribute("th-1", "{\"signal\":3,\"battery\":80,\"humi\":\"45.24\",\"temp\":\"23.46\"}");
        // Two log entries, so readings is expected to hold exactly 2 once loaded.
        reply("/device/get_device_log_by_user/", "{\"status\":200,\"result\":["
                + "{\"ctime\":\"2026-12-14 10:05:00\",\"data\":{\"temp\":\"22.04\",\"humi\":\"41\"}},"
                + "{\"ctime\":\"2026-12-14 09:10:00\",\"data\":{\"temp\":\"21.4\",\"humi\":\"40\"}}]}");
        final DeviceTemperHumidDispActivity screen = Robolectric.buildActivity(DeviceTemperHumidDispActivity.class,
                new Intent(app, DeviceTemperHumidDispActivity.class).putExtra("deviceId", "th-1")).setup().get();

        assertTrue(sent("/device/get_device_log_by_user/").contains("th-1"));
        // Both conditions are waited for together, since readings is filled and the no-history
        // text hidden only after the log answer has been handled.
        assertTrue(until(() -> screen.readings != null && screen.findViewById(R.id.tvNoHistory).getVisibility() == View.GONE));
        assertEquals(2, screen.readings.size());
        assertTrue(current(screen).contains("23.5"));

        screen.findViewById(R.id.tvHumid).performClick();
        // The humidity value is only in the view after the fragment transaction queued by the tab
        // tap has run.
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(current(screen).contains("45.2"));
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoHistory).getVisibility());
    }

    @Test
    public void thePageOutlivesTurningThePhone() {
        loadHome("{\"id\":\"th-1\",\"name\":\"Climate\",\"category_id\":260,\"product_id\":2601,\"zone_id\":3}");
        DeviceCenter.getInstance().setDeviceAttribute("th-1", "{\"signal\":3,\"battery\":80,\"humi\":\"45.24\",\"temp\":\"23.46\"}");
        ActivityController<DeviceTemperHumidDispActivity> page = Robolectric.buildActivity(DeviceTemperHumidDispActivity.class,
                new Intent(app, DeviceTemperHumidDispActivity.class).putExtra("deviceId", "th-1")).setup();
        assertTrue(until(() -> current(page.get()).contains("23.5")));

        // recreate destroys and rebuilds the activity, so page.get() now returns the new instance,
        // which must again show 23.5 from the report kept in the device center.
        page.recreate(); // the phone turned: the system builds the page and its fragment again
        assertTrue(until(() -> current(page.get()).contains("23.5")));
    }

    private static String current(DeviceTemperHumidDispActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvCTemper)).getText().toString();
    }
}
