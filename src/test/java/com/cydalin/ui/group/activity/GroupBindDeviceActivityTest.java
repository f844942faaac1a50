/*
 * Covers moving devices between rooms. The @Before method stages four devices, including a central
 * box, and two zones: Home holds d2, d3 and c1, and Kitchen holds d1. It loads the zones into the
 * scene manager the way the home tabs do and waits until both are there, then stages the
 * update_zone answer for the saves. GroupBindDeviceActivity for zone 3 must offer only devices
 * from other rooms that are not the central box. DeviceZoneSettingActivity must move a device and
 * update the manager's record. Picking a device's own room must list it once in the request.
 */
package com.cydalin.ui.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.zone.activiy.DeviceZoneSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** D4: a room is given devices from the other rooms (not the central box); a device is moved to another room. */
public class GroupBindDeviceActivityTest extends ShellTest {

    @Before
    public void rooms() {
        signIn(7, 3, "family_head");
        // Staged before the devices because the curtain asks for its kind once it is known.
        reply("/device/get_protected_info_by_user/", "{\"status\":200,\"result\":{\"curtain_type\":3}}"); // the Blind asks its kind
        device("d1", "Kettle", CategoryType.Outlet);
        device("d2", "Lamp", CategoryType.Switcher);
        device("d3", "Blind", CategoryType.Curtain);
        device("c1", "Hub", CategoryType.CentralBox);
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,"
                + "\"bind_devices\":[\"d2\",\"d3\",\"c1\"]},{\"zone_id\":3,\"zone_name\":\"Kitchen\",\"bind_devices\":[\"d1\"]}]}");
        // Loading is asynchronous; the count of two is awaited before any page reads the zones.
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null); // as the home tabs do
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 2));
        reply("/home/update_zone", "{\"status\":200}");
    }

    @Test
    public void roomTakesDevicesFromTheOtherRooms() {
        final GroupBindDeviceActivity page = Robolectric.buildActivity(GroupBindDeviceActivity.class,
                new Intent(app, GroupBindDeviceActivity.class).putExtra("zone_id", 3)).setup().get();
        RecyclerView.Adapter offered = ((RecyclerView) page.findViewById(R.id.rv_zone_devbind)).getAdapter();
        assertEquals(2, offered.getItemCount()); // Lamp and Blind; the Kettle is in already, the Hub never
        // The holder is created on a detached FrameLayout and bound by hand, so position 1 can be
        // read without laying out the list.
        RecyclerView.ViewHolder blind = offered.onCreateViewHolder(new FrameLayout(page), offered.getItemViewType(1));
        offered.onBindViewHolder(blind, 1);
        assertEquals("Blind", ((SettingItemView) blind.itemView).getTitleTextView().getText().toString());
        blind.itemView.performClick();
        // Tapping the Blind ticks it, and the title bar's right button saves; the page closes once
        // the save succeeds.
        page.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(until(() -> page.isFinishing()));
        String body = sent("/home/update_zone");
        // The body must be Kitchen's full new list: the d1 it had plus the ticked d3, and not the
        // unticked d2.
        assertTrue(body, body.contains("\"d3\"") && body.contains("\"d1\"") && !body.contains("\"d2\""));
        // The local manager must place d3 in group 3 without the zones being loaded again.
        assertEquals(3, ComponentLocator.getDeviceSceneManager().getGroupOfDevice("d3").groupId);
    }

    /** Opens the device's room page and picks the Kitchen row; the page closes once it is saved. */
    private DeviceZoneSettingActivity pickTheKitchenFor(String deviceId) {
        final DeviceZoneSettingActivity page = Robolectric.buildActivity(DeviceZoneSettingActivity.class,
                new Intent(app, DeviceZoneSettingActivity.class).putExtra("device_id", deviceId)).setup().get();
        // onZoneSelectChanged is called directly with zone 3 from the manager, in place of a click
        // on its row.
        page.onZoneSelectChanged(ComponentLocator.getDeviceSceneManager().getZoneById(3)); // the Kitchen row is picked
        assertTrue(until(() -> page.isFinishing()));
        return page;
    }

    @Test
    public void deviceMovesToAnotherRoom() {
        DeviceZoneSettingActivity page = pickTheKitchenFor("d2");
        assertEquals(page.getString(R.string.zone_setting_suc), toast());
        assertEquals(3, ComponentLocator.getDeviceSceneManager().getGroupOfDevice("d2").groupId);
    }

    @Test
    public void deviceKeptInItsOwnRoomIsSentOnce() {
        pickTheKitchenFor("d1"); // d1's own room
        String body = sent("/home/update_zone");
        // The first and last index are equal only when "d1" occurs exactly once in the body.
        assertTrue(body, body.contains("\"d1\"") && body.indexOf("\"d1\"") == body.lastIndexOf("\"d1\""));
    }
}
