package com.cydalin.ui.ipc.setting.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.ipc.CameraTest;
import com.cydalin.ui.ipc.setting.IpcSettingGridActivity;
import com.cydalin.ui.ipc.setting.MIPCSettingActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * SD card (job H4) on the camera's storage page: the card's use shows as the camera reports it; the home owner formats it, the camera
 * empties it and the page shows it empty; a member outside the camera's room is refused.
 */
public class StorageFormatTest extends CameraTest {

    /** The storage page, opened from the camera's settings grid. */
    private SettingItemView card() {
        open(IpcSettingGridActivity.class, ActivityLauncher.buildDeviceSettingIntent(app, DeviceCenter.getInstance().getDevice(ID)));
        MIPCSettingActivity page = open(MIPCSettingActivity.class, new Intent(app, MIPCSettingActivity.class)
                .putExtra("device_id", ID).putExtra("mdb_setting_item_type", 5));
        return page.findViewById(R.id.siv_setting_external_sdcard);
    }

    @Test
    public void aMemberIsRefusedAndTheOwnerFormats() throws Exception {
        SettingItemView card = card();
        camera.set("sd_used_cap", 1024); // the camera reports its card filling up
        assertTrue(until(30000, () -> "1.0G/2.0G".equals(card.getProgressTextView().getText().toString())));

        FamilyManager.setRole("family_member"); // outside the camera's room
        card.getProgressButton().performClick();
        assertEquals(app.getString(R.string.device_no_permission), toast());
        assertTrue(ShadowDialog.getLatestDialog() == null);

        FamilyManager.setRole("family_head");
        card.getProgressButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("formatted", until(20000, () -> camera.state.getInt("sd_used_cap") == 0
                && "0.0G/2.0G".equals(card.getProgressTextView().getText().toString())));
        assertEquals(app.getString(R.string.ipc_setting_format_success), toast());
    }
}
