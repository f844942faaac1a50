/*
 * Opens the support web page through ActivityLauncher from the about screen, building the activity
 * from the intent the launcher started. It checks that the loaded URL starts with the configured
 * support URL and carries home_id 3. It then chooses the second entry of the title bar's menu,
 * confirms the dialog, fires the log upload alarm and runs the service it started. It expects the
 * earlier log to be posted and a success toast to appear.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.cydalin.spotmau.Log.LogUploadService;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.broadcast.PeriodicUploadTest;
import com.cydalin.ui.usr.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** O3: the support centre opens the support page for this user and home, and uploads the logs on request. */
public class SuppotsWebActivityTest extends ShellTest {

    @Test
    public void supportPageKnowsTheUserAndHomeAndUploadsLogs() throws Exception {
        // The signed-in state comes from PeriodicUploadTest, and its home is the one whose id 3
        // the URL is checked against.
        PeriodicUploadTest.signedIn();
        PeriodicUploadTest.earlierLog();
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ActivityLauncher.openSupportWeb(from);
        Intent open = shadowOf(from).getNextStartedActivity();
        final SuppotsWebActivity page = Robolectric.buildActivity(SuppotsWebActivity.class, open).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) page.findViewById(R.id.custom_web_view)).getLastLoadedUrl());
        assertTrue(loaded.toString().startsWith(AppContext.getInstance().getAppConfig().getSupportUrl()));
        assertEquals("3", loaded.getQueryParameter("home_id"));

        page.findViewById(R.id.iv_titlebar_right).performClick(); // "more"
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1); // upload logs
        // The upload only goes ahead after the confirm dialog's right button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        PeriodicUploadTest.fireAlarm("com.cydalin.spotmau.Log.LogUploadReceiver"); // set again, for 5 s on
        PeriodicUploadTest.runStartedService(LogUploadService.class);
        assertTrue(sent("/applog/upload/").contains("2020-01-01.log"));
        assertTrue(until(() -> page.getString(R.string.settings_log_upload_success).equals(toast())));
    }
}
