/*
 * Both tests stub the doorbell's visitor record and cloud package endpoints with two records an
 * hour apart, open the cloud visitor screen, and find rows by the times shown in them. The first
 * test checks order, expiry labels, the request body and the filter dialog's layout. The second
 * selects a row in edit mode, deletes it through the confirmation dialog, and checks that the
 * selection count is hidden afterwards.
 */
package com.cydalin.ui.ipc.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.DoorbellTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cloud visitor records (job H5): the doorbell's records are listed newest first, under a header naming its cloud package;
 * records older than the package keeps show as expired; the filter shows its choices and buttons.
 */
public class VisitorRecordsTest extends DoorbellTest {

    @Test
    public void recordsAreListedUnderThePackageHeader() throws Exception {
        reply("/V4/devbiz_doorbell/get_visitor_record/", "{\"status\":200,\"result\":[{\"id\":\"r1\",\"ctime\":\"2024-05-03T10:00:00\","
                + "\"type\":3,\"media_type\":1,\"image\":\"http://localhost/a.jpg\"},"
                + "{\"id\":\"r2\",\"ctime\":\"2024-05-03T09:00:00\",\"type\":1,\"media_type\":1,\"image\":\"http://localhost/b.jpg\"}]}");
        reply("/v5/cloud_store/profile/device", "[{\"device_id\":\"" + ID + "\",\"type\":\"vip\",\"period\":7}]");
        VisitorCloudActivity screen = open(VisitorCloudActivity.class, new Intent(app, VisitorCloudActivity.class)
                .putExtra("deviceId", ID).putExtra("view_mode", 1));
        TextView header = screen.findViewById(R.id.tv_visitor_cloud_package_description);
        String expired = app.getString(R.string.visitor_out_od_date); // older than the package's 7 days
        View page = screen.getWindow().getDecorView();
        assertTrue("listed", until(10000, () -> row(page, "10:00:00", expired) != null && row(page, "09:00:00", expired) != null));
        // A smaller top means drawn higher, so the 10:00 record must sit above the 09:00 one.
        assertTrue(row(page, "10:00:00").getTop() < row(page, "09:00:00").getTop());
        String query = sent("/V4/devbiz_doorbell/get_visitor_record/");
        // Passing the query as the message prints the body actually sent when the check fails.
        assertTrue(query, query.contains("\"device_id\":\"" + ID + "\"") && !query.contains("time_point"));
        assertTrue("package", until(5000, () -> "7-day cloud storage".equals(header.getText().toString())));

        // the filter shows its choices above its Reset and OK, each with its word
        screen.findViewById(R.id.iv_titlebar_alright).performClick();
        // The lookup is polled in case the fragment transaction that adds the filter has not run
        // yet.
        assertTrue(until(() -> screen.getSupportFragmentManager().findFragmentByTag("VisitorCloudFilter") != null));
        VisitorFilterDialog filter = (VisitorFilterDialog) screen.getSupportFragmentManager().findFragmentByTag("VisitorCloudFilter");
        View panel = filter.getDialog().getWindow().getDecorView();
        // Lays the dialog out at 1080 by 1920 so the recycler view binds its children and each
        // view gets a size, since shown rejects any view of zero width or height.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1920);
        RecyclerView choices = panel.findViewById(R.id.recycler_view);
        // The second choice must be laid out and visible, so the list shows more than one row.
        assertTrue(choices.getChildCount() > 1 && shown(choices.getChildAt(1)));
        for (int button : new int[] {R.id.text_reset, R.id.text_ok}) {
            TextView word = panel.findViewById(button);
            assertTrue(shown(word) && word.getText().length() > 0);
        }
    }

    @Test
    public void deletedRecordsLeaveNoSelectionCount() throws Exception {
        reply("/V4/devbiz_doorbell/get_visitor_record/", "{\"status\":200,\"result\":[{\"id\":\"r1\",\"ctime\":\"2024-05-03T10:00:00\","
                + "\"type\":3,\"media_type\":1,\"image\":\"http://localhost/a.jpg\"},"
                + "{\"id\":\"r2\",\"ctime\":\"2024-05-03T09:00:00\",\"type\":1,\"media_type\":1,\"image\":\"http://localhost/b.jpg\"}]}");
        reply("/v5/cloud_store/profile/device", "[{\"device_id\":\"" + ID + "\",\"type\":\"vip\",\"period\":7}]");
        reply("/V4/devbiz_doorbell/del_visitor_records/", "{\"status\":200}");
        VisitorCloudActivity screen = open(VisitorCloudActivity.class, new Intent(app, VisitorCloudActivity.class)
                .putExtra("deviceId", ID).putExtra("view_mode", 1));
        View page = screen.getWindow().getDecorView();
        assertTrue("listed", until(10000, () -> row(page, "10:00:00") != null));
        screen.findViewById(R.id.iv_titlebar_right).performClick(); // edit
        View tab = row(page, "10:00:00");
        // The loop after this click climbs from the row to the first ancestor holding a selection
        // count, so the count and delete button used below come from that row's page.
        tab.performClick(); // selected
        while (tab.findViewById(R.id.tv_cloud_select_number) == null) tab = (View) tab.getParent();
        final View first = tab; // the tab page holding that row
        View count = first.findViewById(R.id.tv_cloud_select_number);
        assertEquals(View.VISIBLE, count.getVisibility());

        first.findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count view kept from before the delete must end up GONE, so a count left over from
        // the deleted selection fails here.
        assertTrue("deleted", until(10000, () -> row(first, "10:00:00") == null));
        assertEquals(View.GONE, count.getVisibility());
    }

    /**
     * Unlike View.isShown alone, this also demands a non-zero laid-out size, which is why the
     * filter panel is measured first.
     */
    private static boolean shown(View v) {
        return v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }
}
