/*
 * Checks the unlock history screen against fixed cloud replies: the record list, a failed filtered
 * reload, and the member list in the filter sheet. Each test sets up the lock, the privilege reply
 * and the records before the screen is built, because they must be in place when the screen
 * starts; lockSetting supplies the intent. The filter sheet opens from the title bar's right icon
 * and is found as a fragment by tag once pending transactions have run. The first test measures
 * and lays out the list by hand so that its row views exist.
 */
package com.cydalin.ui.doorlock.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.data.MemberCache;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * G10: the lock's unlock history, opened from its settings hub, lists the cloud's records, oldest first; its filter
 * offers the home's members, as the main screen loaded them.
 */
public class DoorLockHistoryActivityTest extends DeviceTest {

    @Test
    public void historyListsTheLocksRecords() throws Exception {
        lockAtHome("{\"cp\":0}");
        // The privilege reply maps privilege id 3 to a nickname, which matches lock_user_id 3 in
        // the records.
        reply("/v5/dev/lock_privilege", "[{\"lock_privil_info\":{\"privil_id\":3,\"nick_name\":\"Ann\"},\"binding_user_info\":{\"id\":0}}]");
        reply("/devbiz_lock/get_unlock_record/", "{\"status\":200,\"result\":["
                + "{\"id\":\"r1\",\"ctime\":\"2024-05-01T09:00:00+0000\",\"lock_user_id\":3,\"title\":\"Unlocked\",\"msg\":\"by fingerprint\"},"
                + "{\"id\":\"r2\",\"ctime\":\"2024-05-02T10:00:00+0000\",\"lock_user_id\":3,\"title\":\"Unlocked\",\"msg\":\"by password\"}]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DoorLockHistoryActivity history = Robolectric.buildActivity(DoorLockHistoryActivity.class, lockSetting(home, "lock-1", 3)).setup().get();

        final RecyclerView records = history.findViewById(R.id.swipe_target);
        // Waits for both records; the adapter stays null until the screen sets it.
        assertTrue(until(10000, () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 2));
        assertTrue(sent("/devbiz_lock/get_unlock_record/").contains("lock-1"));
        // The list is measured and laid out at 480 by 1600 so that its rows are created as child
        // views.
        records.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        records.layout(0, 0, 480, 1600);
        // The first child holds the earlier record, so the list runs oldest first.
        assertEquals("by fingerprint", ((TextView) records.getChildAt(0).findViewById(R.id.text_content)).getText().toString());
    }

    @Test
    public void aFilterTheCloudFailsLeavesTheListEmptyWithAnError() throws Exception {
        lockAtHome("{\"cp\":0}");
        reply("/v5/dev/lock_privilege", "[{\"lock_privil_info\":{\"privil_id\":3,\"nick_name\":\"Ann\"},\"binding_user_info\":{\"id\":0}}]");
        reply("/devbiz_lock/get_unlock_record/", "{\"status\":200,\"result\":["
                + "{\"id\":\"r1\",\"ctime\":\"2024-05-01T09:00:00+0000\",\"lock_user_id\":3,\"title\":\"Unlocked\",\"msg\":\"by fingerprint\"}]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DoorLockHistoryActivity history = Robolectric.buildActivity(DoorLockHistoryActivity.class, lockSetting(home, "lock-1", 3)).setup().get();
        final RecyclerView records = history.findViewById(R.id.swipe_target);
        assertTrue(until(10000, () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1));

        // The next records request fails with status 500, so the reload the filter triggers gets
        // an error.
        reply("/devbiz_lock/get_unlock_record/", "{\"status\":500}");
        history.findViewById(R.id.iv_titlebar_right).performClick();
        // Runs the pending fragment transaction so the sheet can be looked up at once.
        history.getSupportFragmentManager().executePendingTransactions();
        history.getSupportFragmentManager().findFragmentByTag("DoorLockHistoryActivity").getView()
                .findViewById(R.id.tv_lock_history_ok).performClick();
        // The error toast appears, and the record loaded earlier is cleared, leaving zero items.
        assertTrue(until(10000, () -> history.getString(R.string.dlock_history_req_err).equals(toast())));
        assertEquals(0, records.getAdapter().getItemCount());
    }

    @Test
    public void filterListsTheHomesMembers() throws Exception {
        lockAtHome("{\"cp\":0}");
        // Both members and the blacklist are served, so the filter's choice between them can be
        // checked.
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":7,\"name\":\"Carol\"},{\"user_id\":8,\"name\":\"Dave\"}]}");
        reply("/home/get_blacklist/", "{\"status\":200,\"result\":[{\"user_id\":9,\"name\":\"Eve\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // loads the home and its members
        // Waiting for member 8 in the cache makes sure the main screen has loaded the members
        // before the history screen reads them.
        assertTrue(until(10000, () -> MemberCache.getInstance().getMember(8) != null));
        DoorLockHistoryActivity history = Robolectric.buildActivity(DoorLockHistoryActivity.class, lockSetting(main, "lock-1", 3)).setup().get();

        history.findViewById(R.id.iv_titlebar_right).performClick();
        history.getSupportFragmentManager().executePendingTransactions();
        RecyclerView members = history.getSupportFragmentManager().findFragmentByTag("DoorLockHistoryActivity").getView()
                .findViewById(R.id.rv_lock_history_list);
        assertTrue(row(members, "Carol") != null && row(members, "Dave") != null);
        // The blacklisted user does not appear in the filter.
        assertNull(row(members, "Eve"));
    }
}
