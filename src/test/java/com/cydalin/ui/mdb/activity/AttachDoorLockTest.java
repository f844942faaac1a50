/*
 * Checks that ticking a door lock on a doorbell's lock screen saves the choice with the home and
 * reports it back. A door-lock device named Front is registered and the screen is opened for the
 * doorbell. Its first row is ticked and back is pressed. The home's set-info request must map the
 * doorbell to that lock's id, and the screen must finish with RESULT_OK and the lock's name as
 * attachName.
 */
package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ipc.DoorbellTest;

import org.junit.Test;

/** Door locks on a doorbell (job I6): the ticked locks are saved with the home as this doorbell's locks, and their names go back to the settings. */
public class AttachDoorLockTest extends DoorbellTest {

    @Test
    public void tickedLockIsSavedForThisDoorbell() throws Exception {
        device("lk1", "Front", CategoryType.DoorLock);
        MdbAttachDoorLockActivity screen = open(MdbAttachDoorLockActivity.class,
                new Intent(app, MdbAttachDoorLockActivity.class).putExtra("deviceId", ID));
        ListView list = screen.findViewById(R.id.lv_setting_select_info);
        // The list creates no child views by itself under Robolectric; populateItems makes
        // getChildAt(0) return the lock's row.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();

        // Pressing back is what triggers the save checked next.
        screen.onBackPressed();
        String body = sent("/home/set_info/");
        assertTrue(body, body.contains("\"mdb_lock_map\":[{\"mdb_id\":\"" + ID + "\",\"locks\":[\"lk1\"]}]"));
        assertTrue("saved", until(5000, screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Front", shadowOf(screen).getResultIntent().getStringExtra("attachName"));
    }
}
