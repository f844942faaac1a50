/*
 * Drives the per-device privilege editor for member 8 of home 3. The cloud's privilege list for
 * that path fills an expandable list, a switch is tapped or left alone, and the title bar's right
 * button posts the list back to the same path. The first test checks that a tapped switch goes out
 * as value 1. The second loads twelve locks, more than the screen lays out, and checks that the
 * ones never drawn are still sent with the value they were loaded with.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.Fingers;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C10: the owner switches a member's remote unlock for a door lock; the switched value is what is saved. */
public class FamilyDevPrivilegeActivityTest extends ShellTest {

    @Test
    public void theSwitchedPrivilegeIsSaved() {
        signIn(7, 3, "family_head");
        device("lock1", "Front door", CategoryType.DoorLock);
        // The loaded privilege starts at 0, so a saved value of 1 can only come from the tap.
        reply("/v5/device/privilege/3/8", "[{\"device_id\":\"lock1\",\"name\":\"Front door\","
                + "\"privileges\":[{\"id\":\"remote_unlock\",\"name\":\"Remote unlock\",\"value\":0}]}]");
        FamilyDevPrivilegeActivity page = Robolectric.buildActivity(FamilyDevPrivilegeActivity.class,
                new Intent().putExtra("userId", 8)).setup().get();
        final ExpandableListView list = page.findViewById(R.id.lv_family_dev_pri_list);
        assertTrue(until(() -> list.getChildCount() == 2)); // the lock, then its privilege
        assertEquals("Front door", ((TextView) list.getChildAt(0).findViewById(R.id.tv_family_dev_pri_name)).getText().toString());
        ToggleButton unlock = ((SettingItemView) list.getChildAt(1).findViewById(R.id.siv_family_dev_pri)).getSwitchToggleButton();
        assertTrue(unlock.isShown());

        Fingers.tap(unlock);
        assertTrue(unlock.isChecked());
        // The save goes to the same path the list was loaded from, so the list answer is replaced
        // with an empty one before saving.
        reply("/v5/device/privilege/3/8", "");
        page.findViewById(R.id.tv_titlebar_right).performClick();
        String saved = sent("/v5/device/privilege/3/8");
        assertTrue(saved, saved.contains("\"device_id\":\"lock1\"") && saved.contains("\"value\":1"));
    }

    @Test
    public void locksBelowTheScreenKeepTheirPrivilegeWhenSaved() {
        signIn(7, 3, "family_head");
        StringBuilder locks = new StringBuilder();
        // Twelve locks, each loaded with remote unlock already at 1; at two rows per lock, a full
        // layout would need 24 children.
        for (int i = 1; i <= 12; i++) {
            device("lock" + i, "Door " + i, CategoryType.DoorLock);
            locks.append(i > 1 ? "," : "").append("{\"device_id\":\"lock").append(i).append("\",\"name\":\"Door ").append(i)
                    .append("\",\"privileges\":[{\"id\":\"remote_unlock\",\"name\":\"Remote unlock\",\"value\":1}]}");
        }
        reply("/v5/device/privilege/3/8", "[" + locks + "]");
        FamilyDevPrivilegeActivity page = Robolectric.buildActivity(FamilyDevPrivilegeActivity.class,
                new Intent().putExtra("userId", 8)).setup().get();
        final ExpandableListView list = page.findViewById(R.id.lv_family_dev_pri_list);
        assertTrue(until(() -> list.getChildCount() > 0 && list.getChildCount() < 24)); // the screen shows only the first
        reply("/v5/device/privilege/3/8", "");
        page.findViewById(R.id.tv_titlebar_right).performClick(); // saved untouched
        String saved = sent("/v5/device/privilege/3/8");
        // lock12 lies beyond the laid-out rows, and with no value 0 anywhere, none of the unseen
        // privileges fell back to off on save.
        assertTrue(saved, saved.contains("\"device_id\":\"lock12\"") && !saved.contains("\"value\":0"));
    }
}
