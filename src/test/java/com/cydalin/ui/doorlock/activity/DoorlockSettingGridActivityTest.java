/*
 * Opens the lock's settings hub and then its user list, and separately the duress row of the
 * lock's settings, building each screen from the intent the step before started. lockAtHome sets
 * up the lock with the given state before any screen is built, and the reply for the user list is
 * registered before the hub opens. The text helper flattens a row's views into one string, so
 * names can be found without knowing the row layout.
 */
package com.cydalin.ui.doorlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.doorlock.setting.threatpwd.DoorLockThreatPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * G2: a Wi-Fi lock's settings hub offers its entries; its users entry lists the lock's users as the cloud keeps
 * them. G8: the duress row of the lock's settings opens the duress password page.
 */
public class DoorlockSettingGridActivityTest extends DeviceTest {

    @Test
    public void hubListsTheLocksEntriesAndItsUsers() throws Exception {
        lockAtHome("{\"cp\":0,\"vol\":2}");
        reply("/devbiz_lock/get_users/", "{\"status\":200,\"result\":[{\"user_id\":1,\"nickname\":\"Ann\"},"
                + "{\"user_id\":2,\"nickname\":\"Bob\"}]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openDoorlockSettingGrid(home, "lock-1");
        DoorlockSettingGridActivity hub = Robolectric.buildActivity(DoorlockSettingGridActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Six entries in all; the lock type decides which entries appear, as the device info entry
        // at index 4 shows.
        assertEquals(6, hub.getSettingItems().size());
        assertEquals("Users", hub.getSettingItems().get(0).getTitle());
        assertEquals("Unlock history", hub.getSettingItems().get(3).getTitle());
        assertEquals("Device info", hub.getSettingItems().get(4).getTitle()); // a Wi-Fi lock drops power saving

        // tapSetting taps the entry at index 0 and returns the intent it started.
        Intent users = tapSetting(hub, 0);
        DoorlockInfoActivity list = Robolectric.buildActivity(DoorlockInfoActivity.class, users).setup().get();
        final ListView rows = list.findViewById(R.id.swipe_target);
        final TextView count = list.findViewById(R.id.tv_userlist_number);
        // The counter reads the number of users found out of a limit of 100; waiting for it means
        // the cloud reply has arrived.
        assertTrue(until(10000, () -> "2/100".equals(count.getText().toString())));
        // Row views are built straight from the adapter, so the rows can be read without a layout
        // pass.
        String names = text(rows.getAdapter().getView(0, null, rows)) + text(rows.getAdapter().getView(1, null, rows));
        assertTrue(names, names.contains("Ann") && names.contains("Bob"));
    }

    @Test
    public void duressRowOpensTheDuressPasswordPage() throws Exception {
        Device lock = lockAtHome("{\"vol\":2,\"fs\":0,\"ao\":0,\"ls\":0,\"sgn\":3,\"pwv\":90}");
        DoorlockInfoActivity settings = lockSettings(lock);

        // The duress row asks for confirmation first, and confirmDialog accepts it.
        settings.findViewById(R.id.siv_dlock_setting_info_thread).performClick();
        confirmDialog(); // "set a duress password?"
        ShadowActivity.IntentForResult duress = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DoorLockThreatPwdActivity.class.getName(), duress.intent.getComponent().getClassName());
        assertEquals(1001, duress.requestCode); // the code the settings answer with a refresh
        // The duress page starts from that intent and stays open.
        assertFalse(Robolectric.buildActivity(DoorLockThreatPwdActivity.class, duress.intent).setup().get().isFinishing());
    }

    /** The texts a row shows. */
    private static String text(View row) {
        // A text view gives its text followed by a semicolon, a group joins its children's texts
        // depth first, and any other view gives an empty string.
        if (row instanceof TextView) return ((TextView) row).getText() + ";";
        String all = "";
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            all += text(((ViewGroup) row).getChildAt(i));
        }
        return all;
    }
}
