/*
 * Loads the app under Robolectric and checks its package name and application class. It also
 * checks that resource ids referenced from several modules' R classes resolve to the expected
 * resource entries.
 */
package com.cydalin.spotmau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest and the resources apk that aapt made are the ones Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {

    @Test
    public void pinnedIdsOfTheHandWrittenRClassesResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.cydalin.spotmau", app.getPackageName());
        assertTrue(app instanceof com.cydalin.ui.PhoneApplication);
        Resources res = app.getResources();
        // Two R classes in different packages must point at the same app_name string. The week
        // array of the calendar picker must have seven entries.
        assertEquals("app_name", res.getResourceEntryName(com.cydalin.smessage.R.string.app_name));
        assertEquals(app.getString(R.string.app_name), app.getString(com.cydalin.smessage.R.string.app_name));
        assertEquals("lock_add_ble_connect_close",
                res.getResourceEntryName(com.cydalin.spotmau.coredev.R.string.lock_add_ble_connect_close));
        assertEquals(7, res.getStringArray(com.cydalin.common.R.array.datepicker_calendar_week).length);
    }
}
