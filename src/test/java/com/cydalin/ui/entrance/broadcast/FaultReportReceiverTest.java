/*
 * Checks that the logger from ComponentLocator turns a run of failed device commands, or a slow
 * login, into a dialog asking for a remark and then a fault report that carries it. Each test
 * signs in and brings up AboutActivity before feeding the logger. reportedWith then waits for the
 * latest dialog, types the remark, presses its right button and returns the body posted to the
 * fault report path.
 */
package com.cydalin.ui.entrance.broadcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.Log.upload.LogUploader;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.usr.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** A8: repeated command failures or a slow login ask the user for a remark and report the fault with it. */
public class FaultReportReceiverTest extends ShellTest {

    private String reportedWith(String remark) {
        // A one-slot array lets the polling lambda keep the dialog it found, since a lambda cannot
        // assign a local variable.
        final Dialog[] asked = {null};
        // The dialog must also be showing, not just created, before its fields are filled.
        assertTrue(until(() -> (asked[0] = ShadowDialog.getLatestDialog()) != null && asked[0].isShowing()));
        ((EditText) asked[0].findViewById(R.id.et_report_content)).setText(remark);
        asked[0].findViewById(R.id.dialog_right_button_text).performClick();
        return sent("/v1/app/fault/report/");
    }

    @Test
    public void thirdFailedCommandWithinFiveMinutesIsReported() {
        signIn(7, 3, "family_head");
        Robolectric.buildActivity(AboutActivity.class).setup();
        LogUploader faults = ComponentLocator.getLogger();
        // Three identical 504 errors for the same tag and uri, with no clock advanced, fall well
        // inside the five-minute window.
        for (int i = 0; i < 3; i++) faults.recordError("dev-cmd", 504, "coap://dev/ctrl/closing");
        String report = reportedWith("lamp would not switch");
        assertTrue(report, report.contains("zhiling-shibai") && report.contains("device_ctrl") && report.contains("lamp would not switch"));
    }

    @Test
    public void aLoginOfTwentySecondsIsReported() {
        signIn(7, 3, "family_head");
        Robolectric.buildActivity(AboutActivity.class).setup();
        LogUploader faults = ComponentLocator.getLogger();
        faults.notifyStatus(0);
        // Status 0, then 21 seconds of main-looper time, then status 1 makes a gap of more than
        // twenty seconds between the two notifications.
        shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS);
        faults.notifyStatus(1);
        String report = reportedWith("slow");
        assertTrue(report, report.contains("denglu-chaoshi") && report.contains("passport"));
    }
}
