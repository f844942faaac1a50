/*
 * Signs in as family head, sets a cloud answer with one successful upgrade from 1.0 to 1.2, and
 * opens the upgrade log the way ActivityLauncher.openUpgradeLog starts it from another screen.
 * Once the list is shown, its first child row must read the new-version text filled with 1.2 and
 * hide the user name field.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A device's firmware upgrade log, from the cloud: each upgrade is listed under its day with its new version. */
public class DeviceUpgradeLogActivityTest extends ShellTest {

    @Test
    public void eachUpgradeShowsItsNewVersionAndNoOperator() {
        signIn(7, 3, "family_head");
        reply("/device/get_upgrade_log/", "{\"status\":200,\"result\":{\"logs\":[{\"id\":\"1\",\"old_version\":\"1.0\","
                + "\"new_version\":\"1.2\",\"ctime\":\"2026-12-14 10:05:00\",\"result\":1}]}}");
        // A plain host activity only serves to capture the intent openUpgradeLog starts, which
        // then builds the log screen.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openUpgradeLog(settings, "plug-1");
        DeviceUpgradeLogActivity screen = Robolectric.buildActivity(DeviceUpgradeLogActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        final ExpandableListView list = screen.findViewById(R.id.swipe_target);
        assertTrue(until(() -> list.getVisibility() == View.VISIBLE));

        // Child 0 of group 0 is the single upgrade under its day's heading; the row is bound
        // straight from the adapter, so no layout pass is needed.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals(app.getString(R.string.devupgrade_log_new_version_msg, "1.2"),
                ((TextView) row.findViewById(R.id.tv_devicelog_child_devname)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_devicelog_child_username).getVisibility());
    }
}
