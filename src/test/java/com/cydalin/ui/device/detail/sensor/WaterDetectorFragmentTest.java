package com.cydalin.ui.device.detail.sensor;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.activity.DeviceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * F6: a water detector's page shows its state as it reports it through the cloud: normal, then the warning
 * once it detects water.
 */
public class WaterDetectorFragmentTest extends DeviceTest {

    @Test
    public void pageWarnsOnceTheDetectorReportsWater() throws Exception {
        Device sensor = relay.online(new Device("water-1", 2101, 210, 4, "{\"wtss\":0,\"sgn\":3,\"pwv\":90}"));
        loadHome("{\"id\":\"water-1\",\"name\":\"Bathroom\",\"category_id\":210,\"product_id\":2101,\"zone_id\":3}");
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "water-1", 3)).setup().get();
        final TextView state = screen.findViewById(R.id.tv_dev_detail_state);
        assertTrue(until(20000, () -> app.getString(R.string.sensor_normal).equals(state.getText().toString())));
        until(1000, () -> false); // the page's own state queries answered (an answer landing after the report would undo it)

        sensor.set("wtss", 1); // water on the floor
        assertTrue(until(10000, () -> app.getString(R.string.sensor_warning).equals(state.getText().toString())));
    }
}
