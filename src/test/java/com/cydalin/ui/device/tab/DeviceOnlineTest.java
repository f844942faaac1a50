/*
 * Checks the device tab's offline labels against the device states the socket holds: one device
 * starts online and one offline, then a push brings the second online. The cloud replies and
 * socket states are set before login and before the main screen is built, because they must
 * already be in place when the screen starts.
 */
package com.cydalin.ui.device.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D2: the device tab shows each device online or offline as the cloud socket tells (QueryDeviceStatus, then NotifyDeviceOnline). */
public class DeviceOnlineTest extends LinkedTest {

    @Test
    public void theDeviceTabShowsTheOnlineStateTheCloudTells() throws Exception {
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5101,\"category_id\":510,\"name\":\"Switch\"}]}");
        reply("/home/get_bind_devices/", "{\"status\":200,\"result\":["
                + "{\"id\":\"d1\",\"name\":\"Lamp\",\"category_id\":510,\"product_id\":5101,\"zone_id\":1},"
                + "{\"id\":\"d2\",\"name\":\"Porch\",\"category_id\":510,\"product_id\":5101,\"zone_id\":1}]}");
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,"
                + "\"bind_devices\":[\"d1\",\"d2\"]}]}");
        socket.device("d1", 1);
        socket.device("d2", 0);
        loggedIn(7, 5, "family_head");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final String offline = main.getString(R.string.device_list_offline);
        // Waits for exactly one status query, so the rows reflect the states set above before the
        // tab is read.
        assertTrue(until(() -> socket.received("ezAppApp.QueryDeviceStatus", 1, 0) == 1));
        main.selectTab(1);
        final View root = main.getWindow().getDecorView();
        // The Porch row is looked for together with the offline text and the Lamp row without it;
        // the next assert checks that the Lamp row has no offline text.
        assertTrue(until(() -> row(root, "Porch", offline) != null && row(root, "Lamp") != null));
        assertEquals(null, row(root, "Lamp", offline));

        socket.deviceOnline("d2", 1);
        // Porch is still listed but no longer carries the offline text after the push.
        assertTrue(until(() -> row(root, "Porch") != null && row(root, "Porch", offline) == null));
        // The online push is expected to be acknowledged exactly once.
        assertEquals(1, socket.received("ezAppApp.NotifyDeviceOnlineAck", 1, 2000));
    }
}
