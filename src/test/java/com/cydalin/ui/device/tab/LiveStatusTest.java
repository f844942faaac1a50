package com.cydalin.ui.device.tab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * D2: the app follows a switch it subscribed to through the cloud. Found on the LAN while the home was loaded, the
 * switch loses its local link when the home is loaded again (as the main screen does), and the app subscribes through
 * the cloud; when the cloud runs a scene's action on it, the app's state of the switch shows both channels on.
 */
public class LiveStatusTest extends DeviceTest {

    @Test
    public void aSwitchSubscribedThroughTheCloudReportsThere() throws Exception {
        Device sw = atHome("sw-1", 5101, 510, "{\"signal\":3,\"channel_num\":2,\"ch1_status\":\"0\",\"ch2_status\":\"0\"}");
        String home = "{\"id\":\"sw-1\",\"name\":\"Hall switch\",\"category_id\":510,\"product_id\":5101,\"zone_id\":3}";
        loadHome(home);
        // the app reaches it on the LAN at its next heartbeat slot
        assertTrue(untilItsClock(30000, Duration.ofMillis(100), () -> DeviceCenter.getInstance().getDevice("sw-1").isLocalConnected()));
        loadHome(home); // the home loaded again, as the main screen does: the local link is gone
        assertTrue(until(10000, () -> { // it subscribes once more, through the cloud, then reads the switch's state
            List<String> log = new ArrayList<>(sw.log);
            return log.stream().filter("cloud serv/sub_state"::equals).count() == 2
                    && log.subList(log.lastIndexOf("cloud serv/sub_state"), log.size()).contains("cloud ctrl/query_status");
        }));
        until(1000, () -> false); // that answer is in (landing after the report, it would undo it)
        assertFalse(DeviceCenter.getInstance().getDevice("sw-1").isLocalConnected());

        sw.fromCloud("ctrl/switch_on", "{\"channels\":[\"ch1\",\"ch2\"]}"); // the cloud runs the scene's action
        assertTrue(until(5000, () -> {
            JSONObject state = new JSONObject(DeviceCenter.getInstance().getDeviceAttribute("sw-1"));
            return "1".equals(state.optString("ch1_status")) && "1".equals(state.optString("ch2_status"));
        }));
    }
}
