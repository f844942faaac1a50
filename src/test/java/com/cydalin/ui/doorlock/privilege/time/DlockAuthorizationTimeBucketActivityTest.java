/*
 * Opens the validity-window editor directly, passing a DlockPrivilegeTimeInfo in the "time_bucket"
 * extra or no extra at all. It reads the texts shown in its SettingItemView rows, presses back,
 * and reads the bucket returned in the same extra. The filled case checks the shown dates and
 * times, an end date shown as not chosen, and weekdays 0 and 2 coming back as 2 and 7. The empty
 * case touches the start time and checks the defaults that the save fills in.
 */
package com.cydalin.ui.doorlock.privilege.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** G4: a lock user's validity window (dates, times of day, weekdays) as the editor shows and returns it. */
@RunWith(RobolectricTestRunner.class)
public class DlockAuthorizationTimeBucketActivityTest {

    @Before
    public void appReady() {
        // Runs before each test because the activity is built here without the app's boot; the
        // loaded flag and both helpers are set by hand.
        AppContext.getInstance().loaded = true;
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        Logs.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Turns a 1-based month into Calendar's 0-based month in the default time zone: at(2030, 5, 7,
     * 8, 30) sets month 4, which is May. clear() first drops the current time's milliseconds, so
     * the same arguments always give the same millis.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    /**
     * With a null bucket no extra is put, so the editor starts from its own empty window.
     */
    private static DlockAuthorizationTimeBucketActivity open(DlockPrivilegeTimeInfo bucket) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DlockAuthorizationTimeBucketActivity.class);
        if (bucket != null) {
            intent.putExtra("time_bucket", bucket);
        }
        // setup() runs create, start and resume, so the rows already hold their texts when the
        // test reads them.
        return Robolectric.buildActivity(DlockAuthorizationTimeBucketActivity.class, intent).setup().get();
    }

    /**
     * Reads the value text on the right of a SettingItemView row, not its label.
     */
    private static String text(Activity activity, int id) {
        return ((SettingItemView) activity.findViewById(id)).getContentTextView().getText().toString();
    }

    @Test
    public void windowShowsItsDatesAndReturnsWeekdaysAsOneToSeven() {
        DlockPrivilegeTimeInfo bucket = new DlockPrivilegeTimeInfo();
        bucket.begin_time = at(2030, 5, 7, 8, 30);
        bucket.end_time = at(2099, 1, 1, 18, 0); // open end: shown as not chosen
        // The list given here is [0, 2]; the saved copy is expected as [2, 7], the one-to-seven
        // form named in the test.
        bucket.week_valid = new ArrayList<>(Arrays.asList(0, 2));
        DlockAuthorizationTimeBucketActivity editor = open(bucket);

        // The placeholder that any unset row shows.
        String select = editor.getString(R.string.dlock_auth_manager_valid_select);
        assertEquals("2030/05/07", text(editor, R.id.siv_dlock_auth_manager_start_date));
        assertEquals(select, text(editor, R.id.siv_dlock_auth_manager_end_date));
        assertEquals("08:30", text(editor, R.id.siv_dlock_auth_manager_start_time));
        assertEquals("18:00", text(editor, R.id.siv_dlock_auth_manager_end_time));

        // an unnamed window is saved when leaving
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Leaving by back counts as a save, so the result is RESULT_OK rather than cancelled.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        DlockPrivilegeTimeInfo saved = shadowOf(editor).getResultIntent().getParcelableExtra("time_bucket");
        assertEquals(Arrays.asList(2, 7), saved.week_valid);
        // The begin millis come back unchanged, so the whole minute-precision value passes
        // through.
        assertEquals(bucket.begin_time, saved.begin_time);
    }

    @Test
    public void choosingTimesOnAnEmptyWindowStartsTodayForTenYears() {
        DlockAuthorizationTimeBucketActivity editor = open(null);
        String select = editor.getString(R.string.dlock_auth_manager_valid_select);
        assertEquals(select, text(editor, R.id.siv_dlock_auth_manager_start_time));

        // On an empty window this click alone is enough; no date or time is picked before the
        // save.
        editor.findViewById(R.id.siv_dlock_auth_manager_start_time).performClick();

        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DlockPrivilegeTimeInfo saved = shadowOf(editor).getResultIntent().getParcelableExtra("time_bucket");
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(saved.begin_time);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(saved.end_time);
        assertEquals(0, begin.get(Calendar.HOUR_OF_DAY));
        // Taken from the calendar year, so a begin in year Y must end in Y + 10, with begin at
        // hour 0 and end at hour 23.
        assertEquals(begin.get(Calendar.YEAR) + 10, end.get(Calendar.YEAR));
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        // No weekdays were chosen, and the list stays empty rather than filling in all seven.
        assertTrue(saved.week_valid.isEmpty());
    }
}
