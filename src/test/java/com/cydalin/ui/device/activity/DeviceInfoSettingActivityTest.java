/*
 * Opens the settings screen for a plug in zone 3 and checks the rows it fills from the device:
 * name, room and serial, a visible delete button and a hidden system check row. Tapping the room
 * row must start the room choice screen. Tapping the name row starts a rename screen, which is
 * built from that exact intent, given a new name and confirmed. The test then expects a set_info
 * request carrying the name, the rename screen finishing, and the device center holding the new
 * name.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.zone.activiy.DeviceZoneSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** F9: the device settings page shows name, room and serial (no system check for a plug), renames the device through the cloud and opens the room choice. */
public class DeviceInfoSettingActivityTest extends DeviceTest {

    /**
     * Reads the value side of a SettingItemView row, not its label.
     */
    private static String row(DeviceInfoSettingActivity screen, int id) {
        return ((SettingItemView) screen.findViewById(id)).getContentTextView().getText().toString();
    }

    @Test
    public void settingsShowTheDeviceAndRenameIt() {
        loadHome("{\"id\":\"plug-1\",\"name\":\"Plug\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3,\"dev_sn\":\"SN-P1\"}");
        Intent open = ActivityLauncher.buildDeviceSettingIntent(app, DeviceCenter.getInstance().getDevice("plug-1"));
        DeviceInfoSettingActivity screen = Robolectric.buildActivity(DeviceInfoSettingActivity.class, open).setup().get();
        assertEquals("Plug", row(screen, R.id.siv_setting_name));
        // Hall is the room name expected for zone 3 in the home loadHome sets up.
        assertEquals("Hall", row(screen, R.id.siv_setting_position));
        assertEquals("SN-P1", row(screen, R.id.siv_setting_device_sn));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_setting_del).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.siv_setting_cbox_check).getVisibility()); // a plug has no system check

        screen.findViewById(R.id.siv_setting_position).performClick();
        assertEquals(DeviceZoneSettingActivity.class.getName(), next(screen));

        screen.findViewById(R.id.siv_setting_name).performClick();
        // The intent is taken right after the tap, since getNextStartedActivity hands each started
        // intent out once and the room row's intent was already taken by next.
        Intent rename = shadowOf(screen).getNextStartedActivity();
        final ModifyDevNameActivity name = Robolectric.buildActivity(ModifyDevNameActivity.class, rename).setup().get();
        ((CustomUserEditText) name.findViewById(R.id.et_dev_name)).setTextMsg("Desk lamp");
        name.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(sent("/device/set_info/").contains("Desk lamp"));
        // until waits for the rename screen to close, and the device center's name is read only
        // after that.
        assertTrue(until(name::isFinishing));
        assertEquals("Desk lamp", DeviceCenter.getInstance().getDevice("plug-1").name);
    }
}
