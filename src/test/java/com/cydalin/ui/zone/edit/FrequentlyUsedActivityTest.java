package com.cydalin.ui.zone.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * D6: the home page's "frequently used" list, edited by room: the saved picks come ticked, the last door lock
 * can't be unticked, a room folds, and leaving saves the picks in the stored order with the rest hidden.
 */
public class FrequentlyUsedActivityTest extends ShellTest {
    private FrequentlyUsedActivity page;
    private RecyclerView.Adapter rows;

    private View row(int position) {
        RecyclerView.ViewHolder h = rows.onCreateViewHolder(new FrameLayout(page), rows.getItemViewType(position));
        rows.onBindViewHolder(h, position);
        return h.itemView;
    }

    private boolean ticked(int position) {
        return row(position).findViewById(R.id.image_select).getVisibility() == View.VISIBLE;
    }

    @Test
    public void picksAreEditedByRoomAndSaved() {
        signIn(7, 3, "family_head");
        device("d1", "Lamp", CategoryType.Switcher);
        device("L1", "Front", CategoryType.DoorLock);
        device("L2", "Back", CategoryType.DoorLock);
        device("d2", "Kettle", CategoryType.Outlet);
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,"
                + "\"bind_devices\":[\"d1\",\"L1\",\"L2\"]},{\"zone_id\":3,\"zone_name\":\"Kitchen\",\"bind_devices\":[\"d2\"]}]}");
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null);
        reply("/user/get_extend_info/", "{\"status\":200,\"result\":{\"user_area_item\":{\"3\":{\"show\":[\"L1\",\"L2\"],\"hide\":[\"d1\"]}}}}");
        HomeZoneManager.getInstance().loadHomeZoneItems("getHomeZoneItemList", null); // as login does
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 2
                && HomeZoneManager.getInstance().getCurrentHomeZone() != null));

        page = Robolectric.buildActivity(FrequentlyUsedActivity.class).setup().get();
        rows = ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(7, rows.getItemCount()); // Home, Lamp, Front, Back | Kitchen, Kettle
        assertTrue(!ticked(1) && ticked(2) && ticked(3) && !ticked(6));

        row(2).performClick(); // Front off: Back is still on
        row(3).performClick(); // Back is the last lock: stays on
        assertTrue(!ticked(2) && ticked(3));
        row(6).performClick(); // Kettle on
        row(5).performClick(); // fold the Kitchen
        assertEquals(6, rows.getItemCount());

        reply("/user/set_extend_info/", "{\"status\":200}");
        page.onBackPressed();
        String saved = sent("/user/set_extend_info/");
        assertTrue(saved, saved.contains("\"show\":[\"L2\",\"d2\"]") && saved.contains("\"hide\":[\"d1\",\"L1\"]"));
        assertTrue(until(() -> page.isFinishing()));
    }
}
