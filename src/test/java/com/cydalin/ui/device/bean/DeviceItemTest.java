package com.cydalin.ui.device.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.dev.sensor.bean.DoorContactSensor;
import com.cydalin.spotmau.dev.sensor.bean.WaterSensor;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;
import com.cydalin.ui.device.deviceitem.DoorContactDeviceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** D2: a device row on the device tab follows the device's live connection and status. */
@RunWith(RobolectricTestRunner.class)
public class DeviceItemTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        ResourceUtil.init(app);
        Logs.init(app);
    }

    static class Row implements DeviceItem.StateListener {
        String state;
        public int getItemType() { return 1; }
        public void onDeviceConnect() { state = "online"; }
        public void onDeviceOffline() { state = "offline"; }
        public void onDeviceSleep() { state = "asleep"; }
    }

    @Test
    public void doorContactRowShowsNameStateAndOpenDoor() {
        // the live status as the device monitor would report it for this sensor
        DoorContactSensor sensor = new DoorContactSensor("dc-1", 0) {
            @Override
            public String getRealTimeStatus() {
                return "{\"switch_state\":1}";
            }
        };
        sensor.name = "Front door";
        sensor.addChannel(new RemoteLink(sensor));

        DeviceItem item = DeviceItemFactory.create(sensor, app);
        assertTrue(item instanceof DoorContactDeviceItem);
        TextView name = new TextView(app);
        TextView status = new TextView(app);
        Row row = new Row();

        sensor.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        item.bind(name, row, status, false);
        assertEquals("Front door", name.getText().toString());
        assertEquals("online", row.state);
        assertEquals(app.getString(R.string.switch_on), status.getText().toString());

        sensor.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Sleep);
        item.bind(name, row, status, false);
        assertEquals("asleep", row.state);
        assertTrue(item.isOnlineState());

        sensor.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
        item.bind(name, row, status, false);
        assertEquals("offline", row.state);
        assertFalse(item.isOnlineState());
    }

    /** F6: a water detector's row raises the warning label only while it reports water. */
    @Test
    public void waterDetectorRowWarnsOnlyWhileWet() {
        final String[] reported = {"{\"wtss\":1}"};
        WaterSensor sensor = new WaterSensor("water-1", 0) {
            @Override
            public String getRealTimeStatus() {
                return reported[0];
            }
        };
        sensor.addChannel(new RemoteLink(sensor));
        sensor.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        DeviceItem item = DeviceItemFactory.create(sensor, app);
        TextView status = new TextView(app);

        item.bind(null, new Row(), status, false);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.sensor_warning), status.getText().toString());

        reported[0] = "{\"wtss\":0}";
        item.bind(null, new Row(), status, false);
        assertEquals(View.GONE, status.getVisibility());
    }
}
