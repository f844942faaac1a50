/*
 * Opens the device detail screen on a switch that shares zone 3 with a plug. It expects the
 * switcher page and a visible room bar listing both devices. It then taps the plug's entry and
 * expects the outlet page in the same container.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.detail.outlet.OutletFragment;
import com.cydalin.ui.device.detail.switcher.SwitcherDetailFragment;
import com.cydalin.util.DeviceSortHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** F1: a device's detail page shows its category's page, and the room bar switches to the room's other devices. */
public class DeviceDetailActivityTest extends DeviceTest {

    private static Fragment page(DeviceDetailActivity screen) {
        // Fragment commits are queued, so flushing them first lets the lookup see the fragment the
        // last tap put in place rather than the one before it.
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentById(R.id.layout_dev_fragment);
    }

    @Test
    public void categoryPageAndRoomBar() {
        loadHome("{\"id\":\"sw-1\",\"name\":\"Hall switch\",\"category_id\":510,\"product_id\":5101,\"zone_id\":3}",
                "{\"id\":\"plug-1\",\"name\":\"Plug\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3}");
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "sw-1", 3)).setup().get();
        assertTrue(page(screen) instanceof SwitcherDetailFragment);
        RecyclerView bar = screen.findViewById(R.id.rv_dev_nav);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(2, bar.getAdapter().getItemCount());

        // The plug's position in the bar is taken from the device list sorted with sortList(room,
        // false), and the test relies on that order matching the bar's.
        List<com.cydalin.spotmau.coredev.hal.DeviceBase> room = DeviceCenter.getInstance().getDevices();
        DeviceSortHelper.getInstance().sortList(room, false);
        int plug = room.indexOf(DeviceCenter.getInstance().getDevice("plug-1"));
        // Measure and layout make the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition has no holder to return and the click would hit a null.
        bar.measure(0, 0);
        bar.layout(0, 0, 1000, 200);
        bar.findViewHolderForAdapterPosition(plug).itemView.performClick();
        assertTrue(page(screen) instanceof OutletFragment);
    }
}
