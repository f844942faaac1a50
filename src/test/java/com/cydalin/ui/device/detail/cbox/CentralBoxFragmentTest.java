/*
 * Sets up a gateway in zone 3 with a water sensor as its online child, opens the gateway's detail
 * screen, and waits up to 10 seconds for the check button. Tapping it must show the check dialog,
 * whose title turns to the finished text after the gateway has received a ctrl/diagnose command.
 * The dialog's list must then hold seven rows, each showing the common success text.
 */
package com.cydalin.ui.device.detail.cbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.activity.DeviceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * F8: the gateway's system check, started from its page, lists each step the gateway reports as passed, counts
 * its sub-device online, and ends as finished.
 */
public class CentralBoxFragmentTest extends DeviceTest {

    @Test
    public void systemCheckListsTheGatewaysSteps() throws Exception {
        Device gateway = atHome("gw-1", 1001, 100, "{\"signal\":3}");
        gateway.children.add(relay.online(new Device("water-1", 2101, 210, 4, "{\"wtss\":0}")));
        loadHome("{\"id\":\"gw-1\",\"name\":\"Gateway\",\"category_id\":100,\"product_id\":1001,\"zone_id\":3}",
                "{\"id\":\"water-1\",\"name\":\"Bathroom\",\"category_id\":210,\"product_id\":2101,\"zone_id\":3}");
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "gw-1", 3)).setup().get();
        assertTrue(until(10000, () -> screen.findViewById(R.id.tv_cbox_detail_check).isShown()));

        screen.findViewById(R.id.tv_cbox_detail_check).performClick();
        // A one-slot array lets the polling lambda store the dialog it finds, since a lambda
        // cannot assign a local variable.
        final Fragment[] dialog = {null};
        assertTrue(until(() -> (dialog[0] = screen.getSupportFragmentManager().findFragmentByTag("showCheckCboxDialog")) != null));
        final TextView title = dialog[0].getView().findViewById(R.id.tb_productinstall);
        // The check goes on after the click returns, so the finished title is waited for, with a
        // longer limit than the dialog lookup.
        assertTrue(until(10000, () -> app.getString(R.string.cbox_syscheck_finish).equals(title.getText().toString())));
        assertTrue(gateway.log.toString(), gateway.log.toString().contains("ctrl/diagnose"));
        ListView steps = dialog[0].getView().findViewById(R.id.lv_cbox_system_check_list);
        assertEquals(7, steps.getAdapter().getCount()); // dns, LAN, server, memory, processes, flash, sub-devices
        for (int i = 0; i < 7; i++) {
            // Each row is bound fresh from the adapter, so the check does not depend on which rows
            // the list has laid out.
            TextView result = steps.getAdapter().getView(i, null, steps).findViewById(R.id.tv_cbox_child_username);
            assertEquals(app.getString(R.string.cbox_check_common_suc), result.getText().toString());
        }
    }
}
