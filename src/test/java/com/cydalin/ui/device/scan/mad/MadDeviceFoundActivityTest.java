/*
 * Tests the found-device page for plug-1, loaded into the home in zone 3. The page shows the
 * device name and room at once and fetches the serial from /device/get_info/. Renaming through the
 * name dialog sends /device/set_info/ and updates the DeviceCenter record. The room row opens the
 * zone screen, where picking zone 1 sends /home/update_zone and finishes that screen. When
 * get_info answers with an error status, the serial row stays empty.
 */
package com.cydalin.ui.device.scan.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.zone.activiy.DeviceZoneSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** E7: on the "device found" page the new device is named and put in a room. */
public class MadDeviceFoundActivityTest extends DeviceTest {

    @Test
    public void nameAndRoomAreSetFromTheFoundPage() {
        loadHome("{\"id\":\"plug-1\",\"name\":\"Plug\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3}");
        reply("/device/get_info/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-PLUG-1\"}}");
        final MadDeviceFoundActivity found = Robolectric.buildActivity(MadDeviceFoundActivity.class,
                MadDeviceFoundActivity.createIntent(app, "plug-1")).setup().get();
        // Name and room come from the loaded home without a request; zone 3 shows as Hall.
        assertEquals("Plug", found.nameItem.getContentTextView().getText().toString());
        assertEquals("Hall", found.positionItem.getContentTextView().getText().toString());
        // The serial only arrives with the get_info reply, so the test polls for it.
        assertTrue(until(() -> "SN-PLUG-1".equals(found.snItem.getContentTextView().getText().toString())));

        found.nameItem.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_modifydev_name)).setText("Desk lamp");
        // Confirming the dialog sends the new name; the local record is updated afterwards, hence
        // the wait on the name.
        confirmDialog();
        assertTrue(sent("/device/set_info/").contains("Desk lamp"));
        assertTrue(until(() -> "Desk lamp".equals(DeviceCenter.getInstance().getDevice("plug-1").name)));

        found.positionItem.performClick();
        Intent room = shadowOf(found).getNextStartedActivity();
        assertEquals(DeviceZoneSettingActivity.class.getName(), room.getComponent().getClassName());
        DeviceZoneSettingActivity zones = Robolectric.buildActivity(DeviceZoneSettingActivity.class, room).setup().get();
        // Zone 1 is looked up from the scene manager and handed to the selection callback, the
        // call a tap on that room leads to.
        zones.onZoneSelectChanged(ComponentLocator.getDeviceSceneManager().getZoneById(1)); // the room the user taps
        String update = sent("/home/update_zone");
        // The body must carry both the device id and zone_id 1.
        assertTrue(update, update.contains("plug-1") && update.contains("\"zone_id\":1"));
        assertTrue(until(zones::isFinishing));
    }

    @Test
    public void anSnTheCloudCannotGiveLeavesThePageWithoutOne() {
        loadHome("{\"id\":\"plug-1\",\"name\":\"Plug\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3}");
        reply("/device/get_info/", "{\"status\":1001,\"msg\":\"unknown device\"}");
        final MadDeviceFoundActivity found = Robolectric.buildActivity(MadDeviceFoundActivity.class,
                MadDeviceFoundActivity.createIntent(app, "plug-1")).setup().get();
        // The request is still sent; the error reply must leave the serial text empty, and until
        // returning false shows it never filled within its default wait.
        assertTrue(sent("/device/get_info/") != null);
        assertFalse(until(() -> found.snItem.getContentTextView().getText().length() > 0));
    }
}
